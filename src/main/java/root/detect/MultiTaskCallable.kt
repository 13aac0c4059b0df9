/*
 * Runs one of several unrelated tasks on a Callable thread, chosen by kind, with target and
 * argument cast to the types that kind expects. Kind 0 scans for root signs across check
 * categories and caches the threat list in the RootDetector; kind 1 evicts an image key from both
 * caches; kinds 2 and 3 forward analytics items to an event router. Kind 4 queues an intent and
 * starts the app's messaging service, returning a status code; kinds 5 to 8 write the argument
 * into a byte array through target.e; kind 9 and the default branch delegate to other helpers.
 */
package root.detect

import app.bridge.BridgeKey
import app.image.ImageCache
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
import app.store.CacheStore
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.m_2
import com.google.firebase.messaging.v_2
import events.PropertyEvent
import events.StatistEvent
import io.sentry.A1_2
import io.sentry.ILogger
import io.sentry.J1_2
import io.sentry.V1_2
import io.sentry.android.core.C_2
import io.sentry.android.core.E_2
import io.sentry.android.core.G_2
import io.sentry.android.core.ScreenshotEventProcessor
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.c0_2
import io.sentry.clientreport.b_2
import io.sentry.x2_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.ArrayDeque
import java.util.Scanner
import java.util.concurrent.Callable
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import screenshot.EventBusAvailability

class MultiTaskCallable(
    val target: Any,
    val kind: Int,
    val argument: Any
) : Callable<Any?> {

    /**
     * A target or argument of the wrong type for its kind throws ClassCastException out of call(),
     * so every caller must pair kind, target and argument exactly.
     */
    override fun call(): Any? = when (kind) {
        0 -> with(target as RootDetector) {
            val checkGroups = argument as Array<CheckCategory>
            // Each category in this array is skipped, and an empty array runs all ten checks;
            // passing RootDetector.DEFAULT_EXCLUDED_CHECKS, for example, would skip only the
            // busybox probe.
            val skipCheck = checkGroups.copyOf()
            val foundThreats = arrayListOf<Any>()
            // With a null context the three installed-app checks below skip every rule and report
            // nothing.
            val context = appContext

            if (!skipCheck.contains(CheckCategory.ROOT_MANAGEMENT_APPS)) {
                val installedApps = ArrayList<ThreatRule>()
                for (rule in RootManagementAppsCheck.rules) {
                    if (context != null) {
                        val packageManager = context.packageManager
                        try {
                            // getPackageInfo throws when the package is not installed; the catch
                            // then skips the rule, so only installed packages are added.
                            packageManager.getPackageInfo(rule.target, 0)
                        } catch (ignored: Exception) {
                            continue
                        }
                        installedApps.add(rule)
                    }
                }
                // Each found rule becomes a threat through toThreat, with the rule's own target
                // passed as the detail.
                foundThreats.addAll(installedApps.map { it.toThreat(it.target) })
            }

            // Same installed-package probe as above, applied to the cloaking-app rules.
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

            // Same probe again, for the dangerous-app rules.
            if (!skipCheck.contains(CheckCategory.DANGEROUS_APPS)) {
                val installedApps = ArrayList<ThreatRule>()
                for (rule in DangerousAppsThreat.rules) {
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

            if (!skipCheck.contains(CheckCategory.DANGEROUS_FILES)) {
                val existingFiles = ArrayList<ThreatRule>()
                for (rule in DangerousFilesThreat.rules) {
                    try {
                        // A rule counts only when its target path exists; an exception from
                        // exists(), such as a SecurityException, skips the rule like a missing
                        // file.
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

            if (!skipCheck.contains(CheckCategory.BINARY_SU)) {
                val suThreats = ArrayList<Any>()
                val suBinaries = ArrayList<ThreatRule>()
                for (rule in SuBinaryCheck.rules) {
                    val path: String? = rule.target
                    try {
                        // Each target is a directory searched for a file named su; a null target
                        // checks the relative path su, resolved against the process working
                        // directory.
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
                val suOnPath = try {
                    process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                    // Only the first output line is read: which prints a path when su is found,
                    // and empty output gives null, so false.
                    val found = BufferedReader(InputStreamReader(requireNotNull(process).inputStream)).readLine() != null
                    try {
                        // The process is destroyed on both the success and failure paths, and
                        // errors from destroy are ignored so they cannot change the result.
                        process.destroy()
                    } catch (ignored: Throwable) {
                    }
                    found
                } catch (e: Throwable) {
                    if (process != null) {
                        try {
                            process.destroy()
                        } catch (ignored: Throwable) {
                        }
                    }
                    false
                }
                if (suOnPath) {
                    // A PATH hit adds one more threat from whichRule, with a null detail, on top
                    // of any directory matches.
                    suThreats.add(SuBinaryCheck.whichRule.toThreat(null))
                }
                foundThreats.addAll(suThreats)
            }

            if (!skipCheck.contains(CheckCategory.BINARY_BUSY_BOX)) {
                val busyBoxes = ArrayList<ThreatRule>()
                for (rule in BusyBoxRootCheck.rules) {
                    val path: String? = rule.target
                    // Busybox uses the same directory-plus-name probe as su, without the PATH
                    // lookup; a failing exists() counts as absent.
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

            if (!skipCheck.contains(CheckCategory.BINARY_MAGISK)) {
                val magiskBinaries = ArrayList<ThreatRule>()
                for (rule in MagiskRootCheck.rules) {
                    val path: String? = rule.target
                    // Same probe for a file named magisk in each rule directory.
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
                        // Splitting on newlines and dropping trailing empty pieces yields one
                        // property per line, in getprop's form [name]: [value].
                        Regex("\n").split(propVal).dropLastWhile { it.isEmpty() }.toTypedArray()
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
                // Null lines, from a missing stream or any failure, leave this category empty
                // instead of failing the whole scan.
                if (lines != null) {
                    for (line in lines) {
                        val matched = ArrayList<NamedThreatRule>()
                        for (rule in DangerousPropsCheck.rules) {
                            // Both the keyword and the bracketed target must appear in the same
                            // line: a rule with keyword ro.x and target 1 matches [ro.x]: [1] but
                            // not [ro.x]: [0].
                            if (line.contains(rule.keyword) && line.contains("[" + rule.target + "]")) {
                                matched.add(rule)
                            }
                        }
                        // Each matching rule yields a threat carrying the whole line, so one line
                        // can produce several threats.
                        propThreats.addAll(matched.map { it.toThreat(line) })
                    }
                }
                foundThreats.addAll(propThreats)
            }

            if (!skipCheck.contains(CheckCategory.RW_PATHS)) {
                // A HashSet keeps threats equal under equals() only once, so the output order need
                // not follow the mount order.
                val writablePaths = HashSet<Any>()
                val mounts: Array<String>? = try {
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
                        // Splitting on single spaces, the line a on /system type ext4
                        // (rw,seclabel) gives fields[2] = /system and fields[5] = (rw,seclabel).
                        val fields = Regex(" ").split(mount).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Mount point is the third field, options the sixth
                        if (fields.size >= 6) {
                            val mountPoint = fields[2]
                            var options = fields[5]
                            for (rule in WritablePathsCheck.rules) {
                                // The mount point must equal the rule target exactly, ignoring
                                // case; a subdirectory of the target does not match.
                                if (mountPoint.equals(rule.target, ignoreCase = true)) {
                                    // Stripping parentheses turns (rw,seclabel) into rw and
                                    // seclabel after the comma split; only a flag equal to rw,
                                    // ignoring case, counts, so ro does not.
                                    options = options.replace("(", "").replace(")", "")
                                    val flags = Regex(",").split(options).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    for (flag in flags) {
                                        if (flag.equals("rw", ignoreCase = true)) {
                                            writablePaths.add(rule.toThreat(rule.target))
                                            // One rw flag is enough, so the flag loop stops after
                                            // adding the threat.
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                foundThreats.addAll(writablePaths.toList())
            }

            if (!skipCheck.contains(CheckCategory.BUILD_TAGS)) {
                val buildTags = Build.TAGS
                val matchedTags = ArrayList<ThreatRule>()
                for (rule in BuildTagsCheck.rules) {
                    // Tags are matched by substring, so a target found anywhere in the
                    // comma-separated Build.TAGS string counts.
                    if (buildTags.contains(rule.target)) {
                        matchedTags.add(rule)
                    }
                }
                foundThreats.addAll(matchedTags.map { it.toThreat(it.target) })
            }

            // The scan result is stored only when the cache is null or empty; otherwise the
            // earlier non-empty list wins and this scan's threats are dropped.
            if (cachedResults.isNullOrEmpty()) {
                cachedResults = foundThreats
            }

            // The cached list is returned rather than foundThreats, so once a non-empty result is
            // stored, later scans return that same list.
            requireNotNull(cachedResults)
        }
        1 -> with(target as ImageCache) {
            val imageKey = argument as BridgeKey

            // The key is evicted from the disk cache, then from the memory cache, and kind 1
            // returns null.
            diskCache.remove(imageKey)
            (memoryCache as CacheStore).remove(imageKey)
            null
        }
        2 -> with(target as StatistServiceImpl) {
            val statistProperty = argument as PropertyEvent

            // Kinds 2 and 3 forward the argument to the target's event router and return Unit.
            target.eventRouter.sendUserProperty(statistProperty)
            Unit
        }
        3 -> with(target as StatistServiceImpl) {
            val event = argument as StatistEvent

            target.eventRouter.sendEvent(event)
            Unit
        }
        4 -> {
            val context = target as Context
            val event = argument as Intent
            val instance = m_2.i()

            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d("FirebaseMessaging", "Starting service")
            }
            (instance.B as ArrayDeque<Intent>).offer(event)
            val startIntent = Intent("com.google.firebase.MESSAGING_EVENT")
            startIntent.setPackage(context.packageName)
            // The resolved class name is stored in instance.a under the instance lock, so
            // resolveService runs only until a name is stored; a failed resolution stores nothing
            // and is retried on the next call.
            val intentTarget: String? = synchronized(instance) {
                val cachedName = instance.a as String?
                if (cachedName != null) {
                    cachedName
                } else {
                    val info: ResolveInfo? = context.packageManager.resolveService(startIntent, 0)
                    val serviceInfo: ServiceInfo? = info?.serviceInfo
                    if (serviceInfo == null) {
                        C_2.g(
                            "FirebaseMessaging",
                            "Failed to resolve target intent service, skipping classname enforcement"
                        )
                        null
                    } else if (context.packageName == serviceInfo.packageName && serviceInfo.name != null) {
                        // A leading dot makes the name relative to the package: package a.b with
                        // .Svc gives a.b.Svc.
                        instance.a = if (serviceInfo.name.startsWith(".")) {
                            context.packageName + serviceInfo.name
                        } else {
                            serviceInfo.name
                        }
                        instance.a as String?
                    } else {
                        C_2.g(
                            "FirebaseMessaging",
                            "Error resolving target intent service, skipping classname enforcement. Resolved service was: "
                                + serviceInfo.packageName + "/" + serviceInfo.name
                        )
                        null
                    }
                }
            }
            if (intentTarget != null) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Restricting intent to a specific service: $intentTarget")
                }
                // With a name the intent targets that exact class; without one it stays limited
                // only by package.
                startIntent.setClassName(context.packageName, intentTarget)
            }
            try {
                val className: ComponentName?
                className =
                    if (instance.k(context)) {
                        v_2.c(context, startIntent)
                    } else {
                        val notificationIntent = context.startService(startIntent)
                        Log.d(
                            "FirebaseMessaging",
                            "Missing wake lock permission, service start may be delayed"
                        )
                        notificationIntent
                    }
                // Status codes: -1 when a component started, 404 when none matched, 401 on
                // SecurityException and 402 when the start throws IllegalStateException.
                if (className == null) {
                    C_2.g("FirebaseMessaging", "Error while delivering the message: ServiceIntent not found.")
                    404
                } else {
                    -1
                }
            } catch (e: SecurityException) {
                C_2.h("FirebaseMessaging", "Error while delivering the message to the serviceIntent", e)
                401
            } catch (e: IllegalStateException) {
                C_2.g("FirebaseMessaging", "Failed to start service while in background: $e")
                402
            }
        }
        5 -> with(target as c0_2) {
            val event = argument as x2_2
            // Kinds 5 to 8 differ only in the argument type handed to target.e, which writes into
            // the byte stream through a writer using encoding J1_2.d; use closes both streams when
            // the block exits, even on an exception.
            ByteArrayOutputStream().use { bytes ->
                BufferedWriter(OutputStreamWriter(bytes, J1_2.d)).use { writer ->
                    target.e(event, writer)
                    bytes.toByteArray()
                }
            }
        }
        6 -> with(target as c0_2) {
            val event = argument as A1_2
            ByteArrayOutputStream().use { bytes ->
                BufferedWriter(OutputStreamWriter(bytes, J1_2.d)).use { writer ->
                    target.e(event, writer)
                    bytes.toByteArray()
                }
            }
        }
        7 -> with(target as c0_2) {
            val report = argument as b_2
            ByteArrayOutputStream().use { bytes ->
                BufferedWriter(OutputStreamWriter(bytes, J1_2.d)).use { writer ->
                    target.e(report, writer)
                    bytes.toByteArray()
                }
            }
        }
        8 -> with(target as c0_2) {
            val event = argument as V1_2
            ByteArrayOutputStream().use { bytes ->
                BufferedWriter(OutputStreamWriter(bytes, J1_2.d)).use { writer ->
                    target.e(event, writer)
                    bytes.toByteArray()
                }
            }
        }
        9 -> G_2.c((target as E_2).a, argument as SentryAndroidOptions)
        else -> with(target as ScreenshotEventProcessor) {
            // Any other kind, including negatives or numbers above 9, lands here and casts the
            // argument to Bitmap, which fails for non-bitmaps.
            val image = argument as Bitmap
            val logger: ILogger = a.logger
            // The result of EventBusAvailability.compress, given the logger from a.logger, is what
            // call() returns.
            EventBusAvailability.compress(image, logger)
        }
    }
}
