/*
 * Looks for signs of root in fixed categories: installed packages from three rule lists, dangerous
 * files, su, busybox and magisk binaries, getprop output, writable mounts and build tags. Each
 * category turns its matching rules into threats with toThreat and appends them to one list,
 * always in that order. The detector's cached result is filled by the first run that finds
 * something, and every run returns the cache.
 */
package root.detect

import app.root.BuildTagsCheck
import app.root.BusyBoxRootCheck
import app.root.CheckCategory
import app.root.CloakingAppsCheck
import app.root.DangerousAppsThreat
import app.root.DangerousFilesThreat
import app.root.DangerousPropsCheck
import app.root.MagiskRootCheck
import app.root.NamedThreatRule
import app.root.RootManagementAppsCheck
import app.root.SuBinaryCheck
import app.root.ThreatRule
import app.root.WritablePathsCheck
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Scanner
import java.util.concurrent.Callable

/**
 * Runs every root check whose category the argument does not exclude, and returns the threats
 * found (kind 0 of the merged MultiTaskCallable).
 */
class RootChecksCallable(
    val target: Any,
    val argument: Any
) : Callable<Any> {

    /**
     * target must be a RootDetector and argument an Array of CheckCategory, or the casts throw
     * ClassCastException. with makes appContext and cachedResults reachable directly.
     */
    override fun call(): Any = with(target as RootDetector) {
        // Categories listed in the argument are skipped, so an empty array runs every check.
        // The checks read a shallow copy, so the caller changing its array mid-run has no
        // effect.
        val checkGroups = argument as Array<CheckCategory>
        val skipCheck = checkGroups.copyOf()
        // Collects this run's threats from every category that is not skipped.
        val foundThreats = arrayListOf<Any>()
        val context = appContext

        // Each rule's target is looked up as a package name; only rules whose package is found
        // become threats, with that target passed to toThreat.
        if (!skipCheck.contains(CheckCategory.ROOT_MANAGEMENT_APPS)) {
            val installedApps = ArrayList<ThreatRule>()
            for (rule in RootManagementAppsCheck.rules) {
                // With a null context none of the package checks run, so these categories add
                // nothing.
                if (context != null) {
                    val packageManager = context.packageManager
                    try {
                        // getPackageInfo throws when the package is not installed. Any
                        // exception counts as not installed.
                        packageManager.getPackageInfo(rule.target, 0)
                    } catch (ignored: Exception) {
                        continue
                    }
                    installedApps.add(rule)
                }
            }
            foundThreats.addAll(installedApps.map { it.toThreat(it.target) })
        }

        // The same package lookup, over the cloaking-app rules.
        if (!skipCheck.contains(CheckCategory.ROOT_CLOAKING_APPS)) {
            val installedApps = ArrayList<ThreatRule>()
            for (rule in CloakingAppsCheck.rules) {
                if (context != null) {
                    val packageManager = context.packageManager
                    try {
                        packageManager.getPackageInfo(rule.target, 0)
                    } catch (ignored: Exception) {
                        continue
                    }
                    installedApps.add(rule)
                }
            }
            foundThreats.addAll(installedApps.map { it.toThreat(it.target) })
        }

        // The same package lookup again, over the dangerous-app rules.
        if (!skipCheck.contains(CheckCategory.DANGEROUS_APPS)) {
            val installedApps = ArrayList<ThreatRule>()
            for (rule in DangerousAppsThreat.RULES) {
                if (context != null) {
                    val packageManager = context.packageManager
                    try {
                        packageManager.getPackageInfo(rule.target, 0)
                    } catch (ignored: Exception) {
                        continue
                    }
                    installedApps.add(rule)
                }
            }
            foundThreats.addAll(installedApps.map { it.toThreat(it.target) })
        }

        // Here each rule's target is a full path that is checked as it stands.
        if (!skipCheck.contains(CheckCategory.DANGEROUS_FILES)) {
            val existingFiles = ArrayList<ThreatRule>()
            for (rule in DangerousFilesThreat.RULES) {
                try {
                    // A file that cannot be checked, for example because of a
                    // SecurityException, counts as absent.
                    if (!File(rule.target).exists()) {
                        continue
                    }
                } catch (ignored: Exception) {
                    continue
                }
                existingFiles.add(rule)
            }
            foundThreats.addAll(existingFiles.map { it.toThreat(it.target) })
        }

        // Two sources of su are checked: an su file inside each listed directory, and a which
        // lookup on the PATH. The hits of both are added to the result together, after the lookup.
        if (!skipCheck.contains(CheckCategory.BINARY_SU)) {
            val suThreats = ArrayList<Any>()
            val suBinaries = ArrayList<ThreatRule>()
            // A directory that holds su gives one threat, whatever the PATH lookup finds.
            for (rule in SuBinaryCheck.paths) {
                val path: String? = rule.target
                try {
                    // A null target looks for "su" relative to the process working directory.
                    if (!(if (path != null) File(path, "su") else File("su")).exists()) {
                        continue
                    }
                } catch (ignored: Exception) {
                    continue
                }
                suBinaries.add(rule)
            }
            suThreats.addAll(suBinaries.map { it.toThreat(it.target) })

            // Asks the shell whether su can be found on the PATH
            var process: Process? = null
            // Any line printed by which counts as found. If which cannot be run, the result is
            // false. The process is destroyed on both paths.
            val suOnPath = try {
                // With an array, exec runs which directly with no shell; if which is missing, exec
                // throws and the catch below gives false.
                process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                // Only the first line of output is read, and the process is not waited for.
                val found = BufferedReader(InputStreamReader(requireNotNull(process).inputStream)).readLine() != null
                try {
                    // An error from destroy is swallowed so that it cannot turn a found su into
                    // false.
                    process.destroy()
                } catch (ignored: Throwable) {
                }
                found
            } catch (e: Throwable) {
                // process is still null when exec itself failed, so there is nothing to destroy.
                if (process != null) {
                    try {
                        process.destroy()
                    } catch (ignored: Throwable) {
                    }
                }
                false
            }
            if (suOnPath) {
                // Added with a null target because the hit comes from the PATH lookup, not
                // from a fixed directory.
                suThreats.add(SuBinaryCheck.whichSuCheck.toThreat(null))
            }
            foundThreats.addAll(suThreats)
        }

        // busybox and magisk use the same directory search as su, without the PATH lookup; a check
        // that throws counts as absent.
        if (!skipCheck.contains(CheckCategory.BINARY_BUSY_BOX)) {
            val busyBoxes = ArrayList<ThreatRule>()
            for (rule in BusyBoxRootCheck.SEARCH_PATHS) {
                val path: String? = rule.target
                val exists = try {
                    (if (path != null) File(path, "busybox") else File("busybox")).exists()
                } catch (ignored: Exception) {
                    false
                }
                if (exists) {
                    busyBoxes.add(rule)
                }
            }
            foundThreats.addAll(busyBoxes.map { it.toThreat(it.target) })
        }

        // The same directory search, for a file named magisk.
        if (!skipCheck.contains(CheckCategory.BINARY_MAGISK)) {
            val magiskBinaries = ArrayList<ThreatRule>()
            for (rule in MagiskRootCheck.SEARCH_PATHS) {
                val path: String? = rule.target
                val exists = try {
                    (if (path != null) File(path, "magisk") else File("magisk")).exists()
                } catch (ignored: Exception) {
                    false
                }
                if (exists) {
                    magiskBinaries.add(rule)
                }
            }
            foundThreats.addAll(magiskBinaries.map { it.toThreat(it.target) })
        }

        // The full getprop output is read, split into lines, and every line is tested against
        // every indicator.
        if (!skipCheck.contains(CheckCategory.DANGEROUS_PROPS)) {
            val propThreats = ArrayList<Any>()
            val lines: Array<String>? = try {
                val process = Runtime.getRuntime().exec("getprop")
                val inputStream = process.inputStream
                if (inputStream != null) {
                    // The "\\A" delimiter makes Scanner return the whole output as one token.
                    // Empty output makes next() throw, which is caught, so the category
                    // reports nothing.
                    // Destroying the process closes its pipes too.
                    val propVal = try { Scanner(inputStream).useDelimiter("\\A").next() } finally { process.destroy() }
                    // Trailing empty strings are dropped. An empty line inside the output cannot
                    // contain a bracketed target, so it never matches.
                    Regex("\n").split(propVal).dropLastWhile { it.isEmpty() }.toTypedArray()
                } else {
                    // Without a stream there are no lines, and the category adds nothing.
                    null
                }
            } catch (e: Throwable) {
                null
            }
            if (lines != null) {
                for (line in lines) {
                    // One line can match several rules; each match becomes its own threat, and all
                    // of them record that line.
                    val matched = ArrayList<NamedThreatRule>()
                    for (rule in DangerousPropsCheck.indicators) {
                        // getprop prints lines as "[name]: [value]". A rule matches only when
                        // the line holds both its keyword and its bracketed target: a line
                        // "[x]: [1]" matches keyword "x" with target "1".
                        if (line.contains(rule.name) && line.contains("[" + rule.target + "]")) {
                            matched.add(rule)
                        }
                    }
                    // The threat records the whole property line, not the rule target.
                    propThreats.addAll(matched.map { it.toThreat(line) })
                }
            }
            foundThreats.addAll(propThreats)
        }

        // Mount lines are scanned for a mount point equal to a rule's target whose options include
        // rw.
        if (!skipCheck.contains(CheckCategory.RW_PATHS)) {
            // A set, so equal threats produced by repeated mount lines are kept once.
            val writablePaths = HashSet<Any>()
            val mounts: Array<String>? = try {
                // With a single string, exec splits the command on whitespace.
                val process = Runtime.getRuntime().exec("mount")
                val inputStream = process.inputStream
                if (inputStream != null) {
                    // Destroying the process closes its pipes too.
                    val propVal = try { Scanner(inputStream).useDelimiter("\\A").next() } finally { process.destroy() }
                    Regex("\n").split(propVal).dropLastWhile { it.isEmpty() }.toTypedArray()
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
            if (mounts != null) {
                for (mount in mounts) {
                    // Fields are split on single spaces, so the indexes below assume
                    // single-spaced output. Runs of spaces yield empty fields that shift them.
                    val fields = Regex(" ").split(mount).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Mount point is the third field, options the sixth
                    if (fields.size >= 6) {
                        // In the example below, fields[2] is "/system".
                        val mountPoint = fields[2]
                        var options = fields[5]
                        for (rule in WritablePathsCheck.paths) {
                            // The comparison ignores case. options is rewritten only on a match;
                            // stripping it again for a later rule leaves it the same.
                            if (mountPoint.equals(rule.target, ignoreCase = true)) {
                                // For "dev on /system type ext4 (rw,seclabel)", fields[5] is
                                // "(rw,seclabel)". Stripping the parentheses leaves "rw" and
                                // "seclabel" after the comma split.
                                options = options.replace("(", "").replace(")", "")
                                val flags = Regex(",").split(options).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (flag in flags) {
                                    if (flag.equals("rw", ignoreCase = true)) {
                                        writablePaths.add(rule.toThreat(rule.target))
                                        // One rw flag is enough for a rule on a given mount
                                        // line.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // HashSet order does not follow insertion, so these threats are appended in no fixed
            // order.
            foundThreats.addAll(writablePaths.toList())
        }

        if (!skipCheck.contains(CheckCategory.BUILD_TAGS)) {
            // Build.TAGS is fixed for the process, so every run gives the same result for this
            // category.
            val buildTags = Build.TAGS
            val matchedTags = ArrayList<ThreatRule>()
            // Each indicator is tested on its own, so several can match the same tags.
            for (rule in BuildTagsCheck.indicators) {
                // This is a substring match, so a target also matches inside a longer
                // comma-separated tag list.
                if (buildTags.contains(rule.target)) {
                    matchedTags.add(rule)
                }
            }
            foundThreats.addAll(matchedTags.map { it.toThreat(it.target) })
        }

        // The first non-empty result is kept. Later runs return that cached list even if they
        // found something different. An empty cache is replaced by this run's list, which may
        // itself be empty.
        if (cachedResults.isNullOrEmpty()) {
            cachedResults = foundThreats
        }

        // Returns the cached list, not necessarily this run's findings.
        requireNotNull(cachedResults)
    }
}
