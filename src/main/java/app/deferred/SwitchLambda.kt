/*
 * Runs one of many unrelated deferred computations from a single Function0 class. The constructor
 * stores a case index and one captured object. invoke() casts that object to the type its branch
 * expects and returns that branch's result. The branches cover compiling SQL statements, database
 * queue reads and writes, dismissing in-app views, building SQLite helpers, classifying how the
 * app was opened, reflection scope and descriptor computations, parsing monitoring preferences,
 * lifecycle registration, and mounting classpath directories and jar archives as file systems.
 * Calls share no state beyond what the captured object and the singletons it reaches hold. Any
 * index outside 0 to 28, including a negative one, falls to the final branch.
 */
package app.deferred

import android.content.Intent
import android.database.sqlite.SQLiteOpenHelper
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.InAppData
import app.common.NameResolvers
import app.functions.BaseLambda
import app.inapp.InAppController
import app.inapp.callbacks.AnimationEndAction
import app.inapp.view.InAppViewHolder
import app.io.ByteStreams
import app.io.ZipArchiveFileSystem
import app.io.internal.ClasspathEntryFilter
import app.io.internal.ClasspathFileSystem
import app.io.internal.ZipArchiveEntry
import app.io.internal.ZipArchives
import app.io.paths.FilePaths
import app.io.zip.EndOfCentralDirectory
import app.logger.SdkLogger
import app.logging.LogExtensions
import app.monitoring.PreferenceReaders
import app.monitoring.repository.MonitoringRepository
import app.repository.DbManager
import app.sqlite.DatabaseOpenHelper
import app.sqlite.DatabaseReference
import app.sqlite.SQLiteHelperHolder
import app.startup.StartupInitializer
import app.state.ValueSink
import app.transport.TransportInitError
import cloud.mindbox.mobile_sdk.models.Configuration
import cloud.mindbox.mobile_sdk.models.Event
import cloud.mindbox.mobile_sdk.monitoring.data.repositories.`MonitoringRepositoryImpl$getRequestIds$1$1`
import cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler
import com.google.firebase.messaging.m_2
import com.pelsalia.MainApplication
import net.connection.TlsConnection
import reflect.descriptors.CallableMemberDescriptor
import reflect.descriptors.FunctionDescriptor
import reflect.descriptors.PropertyDescriptor
import reflect.descriptors.TypeParameterDescriptor
import reflect.descriptors.impl.SimpleFunctionDescriptorImpl
import reflect.deserialization.ClassDeserializer
import reflect.deserialization.classes.DeserializedPackageFragment
import reflect.deserialization.descriptors.DeserializedAnnotatedDescriptor
import reflect.deserialization.descriptors.DeserializedClassDescriptor
import reflect.deserialization.descriptors.DeserializedScope
import reflect.lazy.LazyScope
import reflect.names.ClassId
import reflect.names.Name
import reflect.resolve.OverridingRules
import reflect.runtime.ReflectedCallable
import reflect.runtime.ReflectedCallableImpl
import reflect.runtime.ReflectedParameters
import reflect.runtime.RuntimeAnnotations
import reflect.scopes.DeclaredFunctionsScope
import reflect.scopes.FakeOverrideCollector
import reflect.scopes.MemberScope
import reflect.scopes.ScopeAdapter
import reflect.scopes.SubstitutingScope
import reflect.types.DeferredType
import reflect.types.LazyStarProjection
import reflect.types.SupertypeComputation
import reflect.types.Supertypes
import reflect.types.TypeProjection
import reflect.types.TypeUtils
import reflect.types.checker.LazySupertypes
import reflect.types.erasure.ErasureKey
import reflect.types.error.ErrorTypeFactory
import reflect.types.error.ErrorTypeKind
import reflect.utils.SmartCollections
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate

/**
 * The BaseLambda arity is 0, matching Function0. capturedValue must have the type that the
 * caseIndex branch casts it to; any other type fails with ClassCastException when invoke runs, not
 * when the object is built.
 */
class SwitchLambda(
    @JvmField val caseIndex: Int,
    @JvmField val capturedValue: Any?,
) : BaseLambda<Any?>(0), Function0<Any?> {
    /**
     * Most branches end in an expression that becomes the return value. Side-effect branches end
     * in Unit so that every branch still yields an Any?.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                // The SQL text comes from the statement object, and the compiled statement is
                // bound to the database the statement holds.
                val statement = capturedValue as SharedStatement
                val sql = statement.createQuery()
                val database = statement.database
                // Both guards run before the writable database is touched, so a misuse fails
                // before any connection is opened or any SQL is compiled.
                database.assertNotMainThread()
                database.assertNotSuspendingTransaction()
                database.getOpenHelper().getWritableDatabase().compileStatement(sql)
            }

            // Returns the projection's type itself, not a copy.
            1 -> (capturedValue as TypeProjection).type

            2 -> {
                // Hides the current view first and then clears both fields. A later show sees no
                // stale view or in-app, and calling this again when nothing is shown does nothing.
                val controller = capturedValue as InAppController
                controller.currentView?.hide()
                controller.currentView = null
                controller.currentInApp = null
                Unit
            }

            3 -> {
                // Only checks the type of the captured value before the branch exits by throwing.
                capturedValue as LazyScope
                throw NullPointerException()
            }

            4 -> {
                // The `!!` makes this branch throw when no handshake has completed. Each peer
                // certificate is cast, so a certificate of another type throws ClassCastException.
                val handshake = (capturedValue as TlsConnection).handshake!!
                handshake.peerCertificates().map { it as X509Certificate }
            }

            5 -> {
                val holder = capturedValue as InAppViewHolder
                // The dismissal is reported to the callback before the exit animation starts. The
                // callback fires even when the alignment matches neither animated case.
                LogExtensions.info(holder, "In-app dismissed by swipe")
                val wrapper = holder.wrapper
                val inAppId = (wrapper.inApp as InAppData).id
                holder.inAppCallback.onInAppDismissed(inAppId)
                // Only ordinals 0 and 1 animate. Any other vertical alignment leaves the layout
                // where it is.
                when ((wrapper.inApp as InAppData).form.alignment.vertical.ordinal) {
                    // Slide out through the top edge.
                    0 -> {
                        // The layout must exist at this point, or `!!` throws.
                        val layout = holder.layout!!
                        val onAnimationEnd = AnimationEndAction(3, holder)
                        // The layout moves up by its own height plus its top margin, so it ends
                        // fully above its slot. For a height of 200 and a top margin of 16 the
                        // target is -216.
                        val offset = -layout.height.toFloat()
                        // With no margin layout params the margin counts as 0, so the target is
                        // just minus the height.
                        val params = layout.layoutParams as? ViewGroup.MarginLayoutParams
                        layout.l(0.0f, offset - (params?.topMargin ?: 0), onAnimationEnd)
                    }

                    // Slide out through the bottom edge.
                    1 -> {
                        // The layout must exist at this point, or `!!` throws.
                        val layout = holder.layout!!
                        val onAnimationEnd = AnimationEndAction(3, holder)
                        // Mirrors the top case. A height of 200 with a bottom margin of 16 gives a
                        // target of 216, past the lower edge.
                        val offset = layout.height.toFloat()
                        val params = layout.layoutParams as? ViewGroup.MarginLayoutParams
                        layout.l(0.0f, offset + (params?.bottomMargin ?: 0), onAnimationEnd)
                    }
                }
                Unit
            }

            6 -> {
                val owner = capturedValue as SQLiteHelperHolder
                val context = owner.context
                // The no-backup directory is used only when a name is present and the flag is set.
                // Without a name there is no file to place, so the name passes through unchanged.
                val helper: SQLiteOpenHelper = if (owner.name != null && owner.useNoBackupDirectory) {
                    val noBackupFilesDir = context.noBackupFilesDir
                    // Joining the name onto noBackupFilesDir gives an absolute path. The helper
                    // then opens the file there rather than in the default database directory.
                    val absolutePath = File(noBackupFilesDir, owner.name).absolutePath
                    DatabaseOpenHelper(context, absolutePath, DatabaseReference(), owner.callback)
                } else {
                    DatabaseOpenHelper(context, owner.name, DatabaseReference(), owner.callback)
                }
                // Applied to whichever helper was built, so both paths honour the owner's
                // write-ahead logging setting.
                helper.setWriteAheadLoggingEnabled(owner.writeAheadLoggingEnabled)
                helper
            }

            7 -> {
                (capturedValue as ValueSink).emit(true)
                // Emits true and returns Unit, so the caller gets no value back.
                Unit
            }

            8 -> {
                // A RuntimeException from the database read is logged and turned into null, so the
                // caller must handle a null result.
                try {
                    DbManager.mindboxDb.p().p()
                } catch (e: RuntimeException) {
                    SdkLogger.error(capturedValue as DbManager, "Error reading from database", e)
                    null
                }
            }

            9 -> {
                // An event is deleted by its transaction id.
                try {
                    val event = capturedValue as Event
                    // Only the delete runs while holding the DbManager monitor. The debug log runs
                    // after the lock is released.
                    synchronized(DbManager) {
                        DbManager.mindboxDb.q().b(event.transactionId)
                    }
                    // The log line is built from the event's operation and transaction id joined
                    // by ";".
                    SdkLogger.debug(
                        DbManager,
                        "Event " + (capturedValue as Event).eventType.operation + ";" +
                            (capturedValue as Event).transactionId + " was deleted from queue"
                    )
                } catch (e: RuntimeException) {
                    // A failed delete is logged, not thrown, so the event may stay in the queue
                    // while this branch still returns Unit.
                    SdkLogger.error(DbManager, "Error deleting item from database", e)
                }
                Unit
            }

            10 -> {
                try {
                    // A RuntimeException during the write is logged and swallowed. The caller
                    // cannot tell a failed write from a successful one.
                    DbManager.mindboxDb.p().s(capturedValue as Configuration)
                } catch (e: RuntimeException) {
                    SdkLogger.error(DbManager, "Error writing object configuration to the database", e)
                }
                Unit
            }

            11 -> {
                // The intent may be null. In that case both scheme checks pass, the extras check
                // is skipped, and the result is "direct".
                val intent = capturedValue as Intent?
                if (intent?.scheme != "http" && intent?.scheme != "https") {
                    // Order of checks: an http or https scheme gives "link". Otherwise the
                    // isOpenedFromPush extra set to true gives "push". Anything else gives
                    // "direct".
                    if (intent != null) {
                        val extras = intent.extras
                        if (extras != null && extras.getBoolean("isOpenedFromPush")) {
                            // This `return` leaves invoke directly with "push", skipping the
                            // "direct" fallback below.
                            return "push"
                        }
                    }
                    "direct"
                } else {
                    "link"
                }
            }

            12 -> {
                // Builds the full function list for a class: its declared functions plus fake
                // overrides generated from every callable its supertypes contribute.
                val scope = capturedValue as DeclaredFunctionsScope
                val declaredFunctions = scope.computeDeclaredFunctions()
                val fakeOverrides = ArrayList<CallableMemberDescriptor>(3)
                val containingClass = scope.containingClass
                // Callable members from all supertypes are merged into one list. Duplicates from
                // different supertypes are kept so that the overriding rules can reconcile them.
                val inheritedMembers = containingClass.typeConstructor.supertypes
                    .flatMap { it.getMemberScope().getContributedDescriptors() }
                    .filterIsInstance<CallableMemberDescriptor>()
                // Grouping by name and then by function-versus-property means overrides are only
                // generated among members of the same name and kind.
                for ((name, sameNameMembers) in inheritedMembers.groupBy { it.name }) {
                    for ((isFunction, members) in sameNameMembers.groupBy { it is FunctionDescriptor }) {
                        // Declared functions of the same name are passed only for the function
                        // group. Inherited properties get an empty list, so nothing declared here
                        // can override them.
                        OverridingRules.DEFAULT.generateOverrides(
                            name,
                            members,
                            if (isFunction) declaredFunctions.filter { it.name == name } else emptyList(),
                            containingClass,
                            FakeOverrideCollector(fakeOverrides, scope)
                        )
                    }
                }
                // Declared functions come first and the collected fake overrides follow, compacted
                // into a smaller collection.
                declaredFunctions + SmartCollections.compact(fakeOverrides)
            }

            13 -> {
                // The captured function is called on every invoke. A ScopeAdapter is unwrapped by
                // one level to its worker scope; any other scope is returned as is.
                val scope = (capturedValue as Function0<*>).invoke() as MemberScope
                if (scope is ScopeAdapter) scope.getWorkerScope() else scope
            }

            14 -> {
                val scope = capturedValue as SubstitutingScope
                // Every descriptor contributed by the worker scope is passed through the scope's
                // substitution.
                scope.substitute(scope.workerScope.getContributedDescriptors())
            }

            // The deferred type's source computation runs on each invoke, with no caching here.
            15 -> (capturedValue as DeferredType).getSource().compute()

            16 -> {
                ((capturedValue as DeserializedPackageFragment).classDataFinder.classIdToProto as LinkedHashMap<ClassId, *>)
                    .keys
                    .filter {
                        // Keeps only top-level class ids, whose relative class name has the root
                        // as parent, and drops the excluded ids. Only short names are returned.
                        it.relativeClassName.parent().isRoot() &&
                            !ClassDeserializer.EXCLUDED_CLASS_IDS.contains(it)
                    }
                    .map { it.getShortClassName() }
            }

            17 -> {
                // Gathers every function and property name this class can see, both inherited and
                // declared, into one set.
                val owner = capturedValue as m_2
                val result = HashSet<Name>()
                val classDescriptor = owner.B as DeserializedClassDescriptor
                for (supertype in classDescriptor.typeConstructor.supertypes) {
                    for (descriptor in supertype.getMemberScope().getContributedDescriptors()) {
                        // Other kinds of supertype descriptor, such as classifiers, are skipped,
                        // so only function and property names come from supertypes.
                        if (descriptor is SimpleFunctionDescriptorImpl || descriptor is PropertyDescriptor) {
                            result.add(descriptor.name)
                        }
                    }
                }
                val classProto = classDescriptor.classProto
                // Each mapTo adds into result and returns it, so the `+` combines result with
                // itself. The value returned holds the same names as result.
                classProto.functionList.mapTo(result) {
                    // Proto names are indexes, resolved to Name values through the class's name
                    // resolver.
                    NameResolvers.getName(classDescriptor.context.nameResolver, it.name)
                } + classProto.propertyList.mapTo(result) {
                    NameResolvers.getName(classDescriptor.context.nameResolver, it.name)
                }
            }

            18 -> {
                val scope = capturedValue as DeserializedScope
                // When the non-declared names cannot be computed the whole result is null.
                // Otherwise classifier names, member names and non-declared names are joined.
                scope.computeNonDeclaredNames()?.let { nonDeclaredNames ->
                    scope.getClassifierNames() + scope.members.entriesByName.keys + nonDeclaredNames
                }
            }

            19 -> {
                val descriptor = capturedValue as DeserializedAnnotatedDescriptor
                val context = descriptor.context
                // Annotations are loaded from the descriptor's proto each time this runs, and the
                // result is copied into a list.
                context.components.annotationLoader
                    .loadAnnotations(descriptor.proto, context.nameResolver)
                    .toList()
            }

            // Mode 0 opens the named preferences file as private to the app.
            20 -> (capturedValue as MainApplication).getSharedPreferences("ssid_storage", 0)

            21 -> {
                val repository = capturedValue as MonitoringRepository
                // The stored preference is read twice, once for the blank check and again for
                // parsing. A blank value gives an empty set without calling Gson.
                if ((LoggingExceptionHandler.runCatching("", PreferenceReaders.REQUEST_IDS) as String).isBlank()) {
                    HashSet<String>()
                } else {
                    // Gson may return null for a value such as "null". The elvis then gives an
                    // empty set, so this branch never returns null.
                    repository.gson.fromJson<HashSet<String>?>(
                        LoggingExceptionHandler.runCatching("", PreferenceReaders.REQUEST_IDS) as String,
                        `MonitoringRepositoryImpl$getRequestIds$1$1`().type
                    ) ?: HashSet<String>()
                }
            }

            22 -> {
                val service = capturedValue as StatistServiceImpl
                val holder = service.B
                val initializer = StartupInitializer.getInstance(holder.b as MainApplication)
                // A missing ProcessLifecycleInitializer is reported through the callback, but
                // registration below still runs.
                if (!initializer.discovered.contains(ProcessLifecycleInitializer::class.java)) {
                    val error = TransportInitError(
                        "\n        ProcessLifecycleInitializer is not initialized. Due to this ProcessLifecycleOwner\n        will not working, and analytics transport will not send events.\n        Check you are not removed 'androidx.startup.InitializationProvider' from AndroidManifest.xml.\n    "
                    )
                    (holder.A as Function1<Any?, Any?>).invoke(error)
                }
                val registry = ProcessLifecycleOwner.G.D
                registry.h(service)
                registry.a(service)
                Unit
            }

            // The computed supertypes are wrapped in a new Supertypes on each call.
            23 -> Supertypes((capturedValue as SupertypeComputation).computeSupertypes())

            // The type parameter is cast to TypeParameterDescriptor, so any other parameter kind
            // fails here.
            24 -> TypeUtils.starProjectionType(
                (capturedValue as LazyStarProjection).typeParameter as TypeParameterDescriptor
            )

            // The erasure key's string form becomes the error type's detail text.
            25 -> ErrorTypeFactory.createErrorType(
                ErrorTypeKind.CANNOT_COMPUTE_ERASED_BOUND,
                (capturedValue as ErasureKey).toString()
            )

            // Returns null when no computation is set. Otherwise the computation's result is cast
            // to a list.
            26 -> (capturedValue as LazySupertypes).computation?.invoke() as List<*>?

            27 -> {
                // Collects file-system roots for the class loader's classpath, as pairs of a file
                // system and the path to use as its root.
                val resourceFileSystem = capturedValue as ClasspathFileSystem
                val classLoader = resourceFileSystem.classLoader
                // Only file URLs become directory roots. Other protocols, including jar, are
                // dropped here and handled through the manifest lookup below.
                val directoryRoots = classLoader.getResources("").toList().mapNotNull { url ->
                    if (url.protocol != "file") {
                        null
                    } else {
                        Pair(resourceFileSystem.systemFileSystem, FilePaths.fromFile(File(url.toURI())))
                    }
                }
                // Each jar on the classpath is found through its MANIFEST.MF. Only jar:file: URLs
                // with a "!" separator are kept.
                val jarRoots = classLoader.getResources("META-INF/MANIFEST.MF").toList().mapNotNull { url ->
                    val urlString = url.toString()
                    if (!urlString.startsWith("jar:file:")) {
                        return@mapNotNull null
                    }
                    val suffixStart = urlString.lastIndexOf("!")
                    if (suffixStart == -1) {
                        return@mapNotNull null
                    }
                    // The substring drops the leading "jar:" and everything from the last "!". For
                    // example, jar:file:/x/lib.jar!/META-INF/MANIFEST.MF gives file:/x/lib.jar.
                    val zipPath = FilePaths.fromFile(File(URI.create(urlString.substring(4, suffixStart))))
                    val fileSystem = resourceFileSystem.systemFileSystem
                    val predicate: (ZipArchiveEntry) -> Boolean = ClasspathEntryFilter
                    // The handle is closed when this block ends. The parsed entries are kept in an
                    // index built from memory.
                    val zipFileSystem = fileSystem.openReadOnly(zipPath).use { fileHandle ->
                        var scanOffset = fileHandle.size() - 22
                        if (scanOffset < 0L) {
                            throw IOException("not a zip: size=" + fileHandle.size())
                        }
                        // The search goes back at most 65536 bytes, the largest comment a 16-bit
                        // length can describe, and never before offset 0.
                        val stopOffset = Math.max(scanOffset - 65536L, 0L)
                        var record: EndOfCentralDirectory
                        var commentByteCount: Int
                        // Scan backwards for the end of central directory record.
                        while (true) {
                            // A fresh buffered source is opened at each candidate offset and
                            // closed in the finally block, whether or not the signature matches.
                            val source = ByteStreams.buffer(fileHandle.source(scanOffset))
                            try {
                                if (source.readIntLe() == 101010256) {
                                    val diskNumber = source.readShortLe().toInt() and 0xffff
                                    val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                    val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                    val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                    // Archives spread over several disks, or whose per-disk entry
                                    // count differs from the total, are rejected.
                                    if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    // Skips the central directory size. Only the offset is needed
                                    // to find the entries.
                                    source.skip(4L)
                                    // The 32-bit offset and 16-bit lengths are masked so that
                                    // values with the top bit set read as positive.
                                    val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                    commentByteCount = source.readShortLe().toInt() and 0xffff
                                    record = EndOfCentralDirectory(entryCount, centralDirectoryOffset, commentByteCount)
                                    // The comment is read and discarded.
                                    source.readUtf8(commentByteCount.toLong())
                                    break
                                }
                            } finally {
                                source.close()
                            }
                            // Moves back one byte and retries until the signature matches or the
                            // search window is used up.
                            scanOffset--
                            if (scanOffset < stopOffset) {
                                throw IOException("not a zip: end of central directory signature not found")
                            }
                        }

                        // A zip64 locator may precede the end of central directory record.
                        val zip64LocatorOffset = scanOffset - 20
                        // The locator is only looked for when there is room for its 20 bytes
                        // before the record. When found, it replaces the record read above.
                        if (zip64LocatorOffset > 0L) {
                            ByteStreams.buffer(fileHandle.source(zip64LocatorOffset)).use { locatorSource ->
                                if (locatorSource.readIntLe() == 117853008) {
                                    val diskWithCentralDir = locatorSource.readIntLe()
                                    val zip64RecordOffset = locatorSource.readLongLe()
                                    // Only one disk in total, with the zip64 record on disk 0, is
                                    // accepted.
                                    if (locatorSource.readIntLe() != 1 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    record = ByteStreams.buffer(fileHandle.source(zip64RecordOffset)).use { zip64Source ->
                                        val signature = zip64Source.readIntLe()
                                        if (signature != 101075792) {
                                            throw IOException(
                                                "bad zip: expected " + ZipArchives.toHex(101075792) +
                                                    " but was " + ZipArchives.toHex(signature)
                                            )
                                        }
                                        // Skips the record size and version fields to reach the
                                        // disk numbers.
                                        zip64Source.skip(12L)
                                        val diskNumber = zip64Source.readIntLe()
                                        val diskWithCentralDirStart = zip64Source.readIntLe()
                                        val entryCount = zip64Source.readLongLe()
                                        // As with the regular record, the per-disk and total entry
                                        // counts must match and both disk numbers must be 0.
                                        if (entryCount != zip64Source.readLongLe() ||
                                            diskNumber != 0 ||
                                            diskWithCentralDirStart != 0
                                        ) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        // Skips the central directory size before reading its
                                        // 64-bit offset.
                                        zip64Source.skip(8L)
                                        val centralDirectoryOffset = zip64Source.readLongLe()
                                        // The comment length is carried over from the regular
                                        // record, because the zip64 record has no comment.
                                        EndOfCentralDirectory(entryCount, centralDirectoryOffset, commentByteCount)
                                    }
                                }
                            }
                        }

                        // Entries are read in sequence from the central directory, one per counted
                        // entry.
                        val centralDirectoryOffset = record.centralDirectoryOffset
                        val entries = ArrayList<ZipArchiveEntry>()
                        ByteStreams.buffer(fileHandle.source(centralDirectoryOffset)).use { source ->
                            for (index in 0L until record.entryCount) {
                                val entry = ZipArchives.readEntry(source)
                                // Every local header must lie before the central directory, or the
                                // archive is rejected.
                                if (entry.offset >= centralDirectoryOffset) {
                                    throw IOException("bad zip: local file header offset >= central directory offset")
                                }
                                // Only entries accepted by ClasspathEntryFilter go into the index.
                                // The rest are read only to move the source past them.
                                if (predicate(entry)) {
                                    entries.add(entry)
                                }
                            }
                        }
                        // The file system is built over the zip path and the index of kept
                        // entries.
                        ZipArchiveFileSystem(zipPath, fileSystem, ZipArchives.buildIndex(entries))
                    }
                    // Each jar is mounted at ClasspathFileSystem.ROOT rather than at its own path.
                    Pair(zipFileSystem, ClasspathFileSystem.ROOT)
                }
                // Directory roots come before jar roots in the returned list.
                directoryRoots + jarRoots
            }

            // Annotations are computed from the callable's descriptor on each call.
            28 -> RuntimeAnnotations.compute((capturedValue as ReflectedCallable).getDescriptor())

            else -> ReflectedParameters(capturedValue as ReflectedCallableImpl)
        }
    }
}
