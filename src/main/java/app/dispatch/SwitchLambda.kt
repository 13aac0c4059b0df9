package app.dispatch

import advertising.AdvertisingIdProvider
import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import annotationformat.AnnotationArgumentFormatter
import annotations.Annotations
import appcontext.ContextHolder
import builder.Document
import builder.Element
import builtins.BuiltInClassFactory
import builtins.BuiltInMemberScope
import builtins.BuiltInsCustomizer
import builtins.JvmBuiltInsHolder
import builtins.PackageLookupLambda
import cloud.mindbox.mobile_sdk.MindboxConfiguration
import cloud.mindbox.mobile_sdk.models.Event
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import common.Annotated
import declarations.AnnotatedDeclaration
import declarations.ClassDeclaration
import declarations.ClassKind
import declarations.Declaration
import declarations.FunctionDeclaration
import declarations.Modality
import deserialization.DeserializationComponents
import deserialization.DeserializedOwner
import deserialized.DeserializedClass
import deviceid.DeviceIdProvider
import functions.AbstractLambda
import impl.ClassImpl
import impl.ConstructorDeclaration
import impl.FunctionImpl
import impl.TypeAliasConstructor
import java.io.File
import java.util.UUID
import javaload.JavaComponents
import javaload.PackageScopeOwner
import javaload.TypeParameterResolver
import javamodel.JavaPackage
import javastructure.QualifiedClassRef
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lazyjava.LazyJavaClass
import lazyjava.LazyJavaPackage
import lazyresolve.LazyContext
import logging.logInfo
import logging.logWarning
import lookup.ClassLookup
import metricsclient.MetricsManager
import metricsjson.MetricsEventJson
import metricsmodel.MetricsEvent
import metricsmodel.MetricsStorageException
import metricsrepo.MetricsRepository
import metricsstore.MetricsDatabase
import metricsstore.MetricsSaveCallback
import missing.MissingClassFactory
import names.DeclarationName
import cloud.mindbox.mobile_sdk.MindboxPreferences
import proto.ProtoEnumEntry
import proto.ProtoTypeParameter
import protonames.ProtoNameTable
import qualifiers.TypeQualifiers
import reactive.CallableSingle
import reactive.SingleObserverWrapper
import reactive.SingleResult
import reactiveops.SingleOperators
import reflection.IndexedLambda
import reflection.ReflectedFunction
import reflection.ReflectionError
import reflection.ReflectionLambdas
import reflection.SignatureMapper
import refinement.LazySupertypesHolder
import refinement.TypeRefiner
import repository.ContextTask
import repository.DbManager
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService
import schedulers.WorkSchedulers
import cloud.mindbox.mobile_sdk.Mindbox
import cloud.mindbox.mobile_sdk.UpdatePushTokenTask
import sdklog.SdkLogger
import sqlquery.SqlQuery
import storage.Storage
import subscriptions.Subscriptions
import typemarkers.TypeMarker
import types.DeferredType
import types.RefinableType
import types.TypeSubstitutor

/**
 * Period of the metrics sending job in minutes. Case 20 converts it through kotlin.time to
 * milliseconds, so 1440 minutes becomes 1440 × 60,000 = 86,400,000 ms, which is one day.
 */
private const val JOB_REPEAT_INTERVAL_MINUTES = 1440

/**
 * Job id that case 20 passes to JobInfo.Builder and also searches for among the scheduler's
 * pending jobs, so it must stay the same between app runs for that check to find the job scheduled
 * earlier.
 */
private const val SEND_METRICS_JOB_ID = 88123556

/**
 * A zero-argument lambda whose body is chosen by [id]; [owner] and [argument] are the captured values.
 */
class SwitchLambda(
    @JvmField val owner: Any?,
    @JvmField val id: Int,
    @JvmField val argument: Any?,
) : AbstractLambda(0), Function0<Any?> {

    /**
     * The casts in every branch are unchecked. Each branch assumes that owner and argument have
     * the types its id implies, and a wrong pairing fails with ClassCastException when invoke
     * runs, not when the lambda is built.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // The when is an expression, so each branch must yield a value. Branches that only have
        // side effects end with Unit. Any id outside 0..28 falls through to the else branch at the
        // bottom.
        return when (id) {
            0 -> {
                // Case 0 builds an intent for one app's notification settings page. The package
                // extra tells the system which app's page to open and is taken from the activity
                // in argument.
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                val activity = argument as Activity
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                logInfo(owner as NotificationSettingsHelper, "Opening notification settings.")
                // The activity starts the intent itself, so no new-task flag is needed as it would
                // be with a non-activity context.
                activity.startActivity(intent)
                Unit
            }
            1 -> {
                try {
                    // Case 1 queues the event from owner through the database manager. A
                    // RuntimeException from the write is logged with the event body and is not
                    // rethrown.
                    DbManager.mindboxDb.q().f(owner as Event)
                    SdkLogger.debug(DbManager, "Event " + (owner as Event).eventType.operation + " was added to queue")
                } catch (e: RuntimeException) {
                    SdkLogger.error(DbManager, "Error writing object to the database: " + (owner as Event).body, e)
                }
                val context = argument as Context
                // This runs whether or not the database write succeeded, because the catch above
                // swallows the failure. The task is executed through the logging exception
                // handler's runCatching.
                cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(ContextTask(context, 3))
                Unit
            }
            2 -> {
                // Case 2 loads the annotations of a proto type parameter. The owner's context
                // supplies both the annotation loader, from its components, and the name table
                // used to resolve names in the proto.
                val context = (owner as DeserializedOwner).context
                (context.components as DeserializationComponents).annotationLoader
                    .loadProtoAnnotations(argument as ProtoTypeParameter, context.nameResolver as ProtoNameTable)
            }
            3 -> {
                // Case 3 loads the annotations of one enum entry within the class's proto
                // container and collects them into a List with toList().
                val deserializedClass = owner as DeserializedClass
                val loader = (deserializedClass.context.components as DeserializationComponents).annotationLoader
                loader.loadContainerAnnotations(deserializedClass.protoContainer, argument as ProtoEnumEntry).toList()
            }
            4 -> {
                // Case 4 runs the deferred type's computation each time this lambda is invoked,
                // then passes the resulting type through the refiner in owner.
                val type = ((argument as DeferredType).computation as Function0<*>).invoke() as TypeMarker
                (owner as TypeRefiner).refine(type)
            }
            5 -> {
                // Case 5 reads the holder's lazy supertypes, so the first access triggers their
                // computation. A null list is treated as empty, and every supertype is refined
                // with the refiner in argument. Null or empty input gives an empty list.
                val supertypes = ((owner as LazySupertypesHolder).supertypes as Lazy<*>).value as List<*>?
                (supertypes ?: emptyList<Any?>()).map { (it as RefinableType).refine(argument as TypeRefiner) }
            }
            6 -> {
                // Case 6 resolves a reflected function from its container by JVM signature. The
                // name "<init>" selects the container's constructors, and any other name looks up
                // functions with that identifier.
                val function = owner as ReflectedFunction
                val container = function.container
                val name = argument as String
                val signature = function.signature
                val members = if (name == "<init>") {
                    container.constructorDescriptors.toList()
                } else {
                    container.getFunctions(DeclarationName.identifier(name))
                }
                // Each candidate's JVM signature is mapped, rendered with asString(), and compared
                // as text against the stored signature.
                val matching = members.filter {
                    SignatureMapper.mapSignature(it as FunctionDeclaration).asString() == signature
                }
                // Both zero and several matches throw. The message lists every candidate for the
                // name, one per line. For example, if no overload of foo has the stored signature,
                // all foo overloads are listed. If the name has no members at all, the message
                // says so instead.
                if (matching.size != 1) {
                    val allMembers = members.joinToString("\n", transform = ReflectionLambdas.RENDER_DESCRIPTOR)
                    throw ReflectionError(
                        "Function '$name' (JVM signature: $signature) not resolved in $container:" +
                            if (allMembers.isEmpty()) " no members found" else "\n$allMembers"
                    )
                }
                // The size check above guarantees that single() finds exactly one element here.
                matching.single() as FunctionDeclaration
            }
            // Case 7 renders an annotation as text: '@', the class's canonical name, then the map
            // entries joined with ", " inside parentheses, each entry formatted by
            // AnnotationArgumentFormatter. For example, a class a.B with an empty map gives
            // "@a.B()".
            7 -> buildString {
                append('@')
                append((owner as Class<*>).canonicalName)
                (argument as Map<*, *>).entries.joinTo(this, ", ", "(", ")", transform = AnnotationArgumentFormatter.INSTANCE)
            }
            8 -> {
                // Case 8 parses the argument text into the child of a fresh element and appends
                // that element to the owner document. It returns the same document object, not a
                // copy.
                val element = Element()
                element.child = Document.parse(argument as String)
                val document = owner as Document
                document.append(element)
                document
            }
            9 -> {
                // Case 9 uses the same owner both as the log tag and, after the cast to
                // AdvertisingIdProvider, as the source of the provider name.
                val provider = owner as DeviceIdProvider
                val advertisingProvider = provider as AdvertisingIdProvider
                // getAdvertisingIdInfo blocks while it queries Play services and must not be
                // called on the main thread.
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(argument as Context)
                var deviceUuid = advertisingIdInfo.id
                val limitAdTrackingEnabled = advertisingIdInfo.isLimitAdTrackingEnabled
                val providerName = advertisingProvider.providerName
                // The advertising id is kept only when ad tracking is not limited, the id is
                // neither null nor empty, and it differs from the excluded constant. If any check
                // fails, the id is replaced below.
                if (!limitAdTrackingEnabled && !deviceUuid.isNullOrEmpty() &&
                    deviceUuid != "00000000-0000-0000-0000-000000000000"
                ) {
                    SdkLogger.debug(provider, "Received from $providerName AdvertisingIdClient: device uuid - $deviceUuid")
                } else {
                    SdkLogger.debug(
                        provider,
                        "Device uuid cannot be received from $providerName AdvertisingIdClient. Will be generated from random. " +
                            "isLimitAdTrackingEnabled = $limitAdTrackingEnabled, uuid from AdvertisingIdClient = $deviceUuid"
                    )
                    // A new random UUID is created on every call that reaches this branch. Nothing
                    // in this code stores it.
                    deviceUuid = UUID.randomUUID().toString()
                }
                deviceUuid
            }
            10 -> {
                // Case 10 builds an abstract interface class named CLASS_NAME. It is placed in the
                // declaration returned by PackageLookupLambda for the factory's module, and its
                // only supertype is the module's built-in Any type.
                val factory = owner as BuiltInClassFactory
                val module = factory.module
                val containingDeclaration = PackageLookupLambda.INSTANCE.invoke(module) as Declaration
                val storage = argument as Storage
                val classImpl = ClassImpl(
                    containingDeclaration,
                    BuiltInClassFactory.CLASS_NAME,
                    Modality.ABSTRACT,
                    ClassKind.INTERFACE,
                    listOf(module.builtIns.anyType),
                    storage,
                )
                // The class is initialized with a member scope bound to the same storage and to
                // this class instance, so the scope can refer back to the class it serves.
                classImpl.initialize(BuiltInMemberScope(storage, classImpl), emptySet<Any?>(), null)
                classImpl
            }
            11 -> {
                val builtInsHolder = owner as JvmBuiltInsHolder
                // Case 11 creates a customizer over the holder's built-ins module and the given
                // storage. The holder is also captured in an IndexedLambda with index 5 and passed
                // to the customizer.
                BuiltInsCustomizer(builtInsHolder.builtInsModule, argument as Storage, IndexedLambda(5, builtInsHolder))
            }
            12 -> {
                // Case 12 looks up the class CLASS_ID in the customizer's module and returns its
                // default type. A MissingClassFactory over the same storage and module is passed
                // to the lookup.
                val customizer = owner as BuiltInsCustomizer
                val module = customizer.moduleOwner().module
                val storage = argument as Storage
                ClassLookup.findNonGenericClass(
                    module,
                    BuiltInClassFactory.CLASS_ID,
                    MissingClassFactory(storage, customizer.moduleOwner().module),
                ).defaultType
            }
            13 -> {
                val lazyClass = owner as LazyJavaClass
                val context = lazyClass.context
                val components = context.components as JavaComponents
                // Case 13 rebuilds JavaComponents field by field from the current components, so
                // the new object holds the same storage manager, caches, module and settings as
                // the original.
                val copiedComponents = JavaComponents(
                    components.storageManager,
                    components.finder,
                    components.classFinder,
                    components.descriptorResolver,
                    components.resolverCache,
                    components.errorReporter,
                    components.fallbackCache,
                    components.sourceElementFactory,
                    components.signaturePropagator,
                    components.moduleClassResolver,
                    components.packagePartProvider,
                    components.supertypeLoopChecker,
                    components.lookupTracker,
                    components.module,
                    components.reflectionTypes,
                    components.qualifierResolver,
                    components.signatureEnhancement,
                    components.classesTracker,
                    components.settings,
                    components.typeChecker,
                    components.enhancementState,
                    components.nameTable,
                )
                // The new context keeps the original type parameter resolver and qualifiers
                // source. Only the components object is a different instance.
                val newContext = LazyContext(
                    copiedComponents,
                    context.typeParameterResolver as TypeParameterResolver,
                    context.typeQualifiersSource as Lazy<*>,
                )
                // The new LazyJavaClass keeps the original's containing declaration and Java
                // class. Only its context and the argument passed as the last parameter differ.
                LazyJavaClass(newContext, lazyClass.containingDeclaration, lazyClass.jClass, argument as ClassDeclaration)
            }
            14 -> {
                val applicationContext = owner as Context
                // Case 14 resolves the path against the application context's files directory, so
                // any context of the same app gives the same file. The File is only constructed
                // here; it is not created or checked.
                val filesDir = applicationContext.applicationContext.filesDir
                File(filesDir, "datastore/RN_KEYCHAIN.preferences_pb")
            }
            15 -> {
                // Case 15 wraps the underlying constructor from argument in a type-alias
                // constructor. The wrapper copies the underlying constructor's annotations and
                // kind and uses the alias's source element.
                val typeAliasConstructor = owner as TypeAliasConstructor
                val underlyingConstructor = argument as ConstructorDeclaration
                val annotations = (underlyingConstructor as Annotated).annotations
                // The same argument object is cast to both ConstructorDeclaration and
                // FunctionImpl, so it has to implement both types.
                val underlyingFunction = argument as FunctionImpl
                val kind = underlyingFunction.kind
                val typeAliasDescriptor = typeAliasConstructor.typeAliasDescriptor
                val source = typeAliasDescriptor.source
                val constructor: FunctionImpl = TypeAliasConstructor(
                    typeAliasConstructor.storageManager,
                    typeAliasConstructor.typeAliasDescriptor,
                    underlyingConstructor,
                    typeAliasConstructor,
                    annotations,
                    kind,
                    source,
                )
                // When the alias has no class descriptor there is no substitutor, and the whole
                // branch returns null. The constructor built above is then discarded without being
                // initialized.
                val substitutor = if (typeAliasDescriptor.classDescriptor == null) {
                    null
                } else {
                    TypeSubstitutor.create(typeAliasDescriptor.expandedType)
                }
                if (substitutor == null) {
                    null
                } else {
                    // Dispatch and context receivers of the underlying function are substituted
                    // with the alias's expanded type. A missing dispatch receiver stays null.
                    val dispatchReceiver = underlyingFunction.dispatchReceiverParameter?.substitute(substitutor)
                    val contextReceivers = underlyingFunction.contextReceiverParameters.map { it.substitute(substitutor) }
                    // initialize takes the alias's declared type parameters and visibility, the
                    // owner's value parameters and return type, and FINAL modality. A null return
                    // type on the owner makes the !! throw NullPointerException.
                    constructor.initialize(
                        null,
                        dispatchReceiver,
                        contextReceivers,
                        typeAliasDescriptor.declaredTypeParameters,
                        typeAliasConstructor.valueParameters,
                        typeAliasConstructor.returnType!!,
                        Modality.FINAL,
                        typeAliasDescriptor.visibility,
                    )
                    constructor
                }
            }
            16 -> {
                // Case 16 logs the migration and launches it on the Mindbox scope. launch returns
                // at once, so this branch returns Unit before the migration has necessarily
                // finished.
                val migration = argument as cloud.mindbox.mobile_sdk.utils.f_2
                logInfo(
                    owner as cloud.mindbox.mobile_sdk.utils.g_2,
                    "Run migration 'Updates the push notification token to resolve an issue with the push notification provider.'"
                )
                Mindbox.scope.launch(
                    block = cloud.mindbox.mobile_sdk.utils.e_2(migration.a, null) as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            17 -> {
                (owner as io.sentry.android.sqlite.c_2).a.o(argument as String)
                Unit
            }
            18 -> (owner as io.sentry.android.sqlite.c_2).a.a0(argument as SqlQuery)
            // Case 19 looks up the built-in class by the reference's fully qualified name in the
            // module held by the context's components, and returns its default type.
            19 -> ((owner as LazyContext).components as JavaComponents).module.builtIns
                .getBuiltInClassByFqName((argument as QualifiedClassRef).fqName).defaultType
            20 -> {
                // Case 20 does one-time setup for each manager, then stores the event on every
                // call.
                val metricsManager = owner as MetricsManager
                // Setup runs only while initialized is false. The flag is set at the end of this
                // block, after the subscription and the job check.
                if (!metricsManager.initialized) {
                    // Subscribes to a single built from IndexedLambda(24, manager) that runs on
                    // the background scheduler, with two MetricsSaveCallback instances numbered 0
                    // and 1.
                    Subscriptions.subscribe(
                        SingleOperators.subscribeOn(
                            CallableSingle(IndexedLambda(24, metricsManager)),
                            WorkSchedulers.background(),
                        ),
                        MetricsSaveCallback(metricsManager, 0),
                        MetricsSaveCallback(metricsManager, 1),
                    )
                    val context = (metricsManager.contextHolder as ContextHolder).context
                    // The job is scheduled only if no pending job has the same id.
                    // setPersisted(true) keeps it across reboots, which Android allows only when
                    // the app holds the RECEIVE_BOOT_COMPLETED permission.
                    val scheduler = context.getSystemService(JobScheduler::class.java)
                    // The periodic sending job is scheduled only once.
                    if (scheduler.allPendingJobs.none { it.id == SEND_METRICS_JOB_ID }) {
                        val name = ComponentName(context, SendMetricsEventJobService::class.java)
                        scheduler.schedule(
                            JobInfo.Builder(SEND_METRICS_JOB_ID, name)
                                .setPeriodic(JOB_REPEAT_INTERVAL_MINUTES.toDuration(DurationUnit.MINUTES).inWholeMilliseconds)
                                .setPersisted(true)
                                .build()
                        )
                    }
                    metricsManager.initialized = true
                }
                // Every call, whether or not setup ran, serializes the event to JSON, encodes it
                // as UTF-8 bytes, and stores it under a fresh random UUID in the uuid column.
                val metricsEvent = argument as MetricsEvent
                val store = (metricsManager.repository as MetricsRepository).store as com.google.gson.internal.e_2
                val uuid = UUID.randomUUID().toString()
                val bytes = MetricsEventJson.toJson(metricsEvent).toByteArray(Charsets.UTF_8)
                // The database is opened lazily the first time value is read, inside the try
                // below.
                val lazyDatabase = (store.b as MetricsDatabase).lazyDatabase as Lazy<SQLiteDatabase>
                val values = ContentValues()
                values.put("uuid", uuid)
                values.put("metrics_event", bytes)
                // The insert runs in a non-exclusive transaction that is marked successful only
                // after the insert returns. Any throwable is wrapped in MetricsStorageException,
                // and endTransaction runs in finally in every case.
                val insert = try {
                    lazyDatabase.value.beginTransactionNonExclusive()
                    val rowId = lazyDatabase.value.insert("metrics_event_table", null, values)
                    lazyDatabase.value.setTransactionSuccessful()
                    rowId
                } catch (e: Throwable) {
                    throw MetricsStorageException(e)
                } finally {
                    lazyDatabase.value.endTransaction()
                }
                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so
                // that case is turned into an exception that names the event uuid.
                if (insert == -1L) {
                    throw MetricsStorageException("Saving error MetricsEventUuid(value=$uuid)", null)
                }
                Unit
            }
            21 -> {
                // Case 21 classifies the new configuration against the stored one. A first
                // initialization, or a stored configuration that is missing, always yields
                // UPDATED.
                val facade = owner as Mindbox
                SdkLogger.debug(facade, "checkConfig. isFirstInitialize: " + MindboxPreferences.isFirstInitialize)
                if (MindboxPreferences.isFirstInitialize) {
                    cloud.mindbox.mobile_sdk.models.a_2.UPDATED
                } else {
                    DbManager.getConfigurations()?.let { configuration ->
                        val newConfiguration = argument as MindboxConfiguration
                        val isUrlChanged = newConfiguration.domain != configuration.domain
                        val isEndpointChanged = newConfiguration.endpointId != configuration.endpointId
                        val isShouldCreateCustomerChanged =
                            newConfiguration.shouldCreateCustomer != configuration.shouldCreateCustomer
                        SdkLogger.debug(
                            facade,
                            "checkConfig. isUrlChanged: $isUrlChanged, isEndpointChanged: $isEndpointChanged, " +
                                "isShouldCreateCustomerChanged: $isShouldCreateCustomerChanged"
                        )
                        // A changed domain or endpoint yields UPDATED regardless of the customer
                        // flag. When both are unchanged, an unchanged flag gives NOT_UPDATED, a
                        // flag going from true to false gives UPDATED_SCC, and a flag going from
                        // false to true gives UPDATED.
                        if (!isUrlChanged && !isEndpointChanged) {
                            if (!isShouldCreateCustomerChanged) {
                                cloud.mindbox.mobile_sdk.models.a_2.NOT_UPDATED
                            } else if (configuration.shouldCreateCustomer && !newConfiguration.shouldCreateCustomer) {
                                cloud.mindbox.mobile_sdk.models.a_2.UPDATED_SCC
                            } else {
                                cloud.mindbox.mobile_sdk.models.a_2.UPDATED
                            }
                        } else {
                            cloud.mindbox.mobile_sdk.models.a_2.UPDATED
                        }
                    } ?: cloud.mindbox.mobile_sdk.models.a_2.UPDATED
                }
            }
            22 -> {
                // Case 22 initializes components first. The deprecation warning is logged for
                // every token, but a blank or whitespace-only token is not sent.
                val context = owner as ReactApplicationContext
                Mindbox.initComponents(context, null)
                val token = argument as String
                logWarning(Mindbox, "Used deprecated updatePushToken. token: $token", null)
                if (token.trim().isNotEmpty()) {
                    // The token update is skipped during first initialization. Otherwise the task
                    // is launched and this branch returns Unit without waiting for it.
                    if (!MindboxPreferences.isFirstInitialize) {
                        Mindbox.scope.launch(
                            block = UpdatePushTokenTask(context, token, null) as suspend CoroutineScope.() -> Unit
                        )
                    } else {
                        logInfo(Mindbox, "updatePushToken. MindboxPreferences.isFirstInitialize == true. Skipping update.")
                    }
                }
                Unit
            }
            23 -> {
                // Case 23 checks the whole owner string against the pattern. For example,
                // "order.create-1" matches, while "order create" fails because of the space, and
                // an empty name fails the minimum length of one.
                if (Regex("^[A-Za-z0-9-\\.]{1,249}$").matches(owner as String)) {
                    true
                } else {
                    SdkLogger.warn(
                        argument as Mindbox,
                        "Operation name is incorrect. It should contain only latin letters, number, '-' or '.' and length from 1 to 250."
                    )
                    false
                }
            }
            24 -> {
                // Case 24 calls jobFinished with rescheduling turned off, but only when the
                // service's A flag is false. Otherwise the job is left running.
                val service = owner as SendMetricsEventJobService
                val parameters = argument as JobParameters
                if (!service.A) {
                    service.jobFinished(parameters, false)
                }
                Unit
            }
            25 -> {
                // Cases 25 and 26 merge the context's default type qualifiers with a set of
                // annotations. Case 25 takes the annotations from a declaration, and case 26
                // receives them directly. Reading typeQualifiers forces its lazy value.
                val annotations = (argument as AnnotatedDeclaration).annotations
                val context = owner as LazyContext
                val components = context.components as JavaComponents
                val qualifiers = (context.typeQualifiers as Lazy<*>).value as TypeQualifiers
                components.qualifierResolver.mergeQualifiers(qualifiers, annotations)
            }
            26 -> {
                val context = owner as LazyContext
                val annotations = argument as Annotations
                val components = context.components as JavaComponents
                val qualifiers = (context.typeQualifiers as Lazy<*>).value as TypeQualifiers
                components.qualifierResolver.mergeQualifiers(qualifiers, annotations)
            }
            // Case 27 creates a lazy Java package for the given Java package, sharing the owner's
            // context.
            27 -> LazyJavaPackage((owner as PackageScopeOwner).context, argument as JavaPackage)
            // The package lookup never finds a package.
            28 -> null
            else -> {
                (owner as SingleObserverWrapper).observer.accept(argument as SingleResult)
                // The else branch hands the result in argument to the wrapped observer and returns
                // Unit. Any other id paired with a different owner type fails in the cast.
                Unit
            }
        }
    }
}
