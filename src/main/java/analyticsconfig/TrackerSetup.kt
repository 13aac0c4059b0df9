/*
 * Builds one analytics transport for each tracker. It combines a Room database wrapped in
 * DatabaseEventStorage, a lazily created Retrofit API, session and lifecycle helpers, and a
 * delivery strategy driven by the process lifecycle and the main looper. One error callback, which
 * logs and reports to Sentry, is shared by the lifecycle provider and the transport.
 */
package analyticsconfig

import analytics.storage.DatabaseEventStorage
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.pelsalia.MainApplication
import com.pelsalia.R
import defaults.DefaultSettings
import delivery.BackgroundDeliveryStrategy
import eventkit.AppContextProvider
import events.ClientParameters
import events.EventsApi
import lifecycle.LifecycleOwnerProvider
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import io.sentry.Sentry
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import serialization.JsonFactory
import session.SessionManager
import statistics.StatistTransportHolder

/** One Statist tracker: the client it describes and the device it runs on. */
class TrackerSetup(
    val clientParametersProvider: () -> ClientParameters,
    val contextProvider: AppContextProvider,
) {
    /**
     * The tracker's transport: events stored in the app's database and sent to the Statist server
     * at the setting `statist.baseUrl` (a system property) or else the `statist_base_url` string.
     */
    internal fun create(application: MainApplication, settings: DefaultSettings): StatistTransportHolder {
        // Every failure passed here is logged at warning level and also captured by Sentry. The
        // callback does not rethrow.
        val onError: (Throwable) -> Unit = { error ->
            Log.w("Statist", "analytics transport failed", error)
            Sentry.captureException(error)
        }
        // lazy defers reading the base URL and building Retrofit until the API is first used, then
        // reuses that one instance, so changing the system property later has no effect.
        val api = lazy {
            // Only a missing property falls back to the resource string. A property set to an
            // empty string is passed to Retrofit as it is.
            val baseUrl = System.getProperty("statist.baseUrl") ?: application.getString(R.string.statist_base_url)
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(JsonFactory.create().asConverterFactory("application/json".toMediaType()))
                .build()
                .create(EventsApi::class.java)
        }
        // A new database implementation is constructed on every call, so each tracker's storage
        // gets its own instance.
        val transport = StatistServiceImpl(
            DatabaseEventStorage(AnalyticsDatabase_Impl(application)),
            api,
            clientParametersProvider,
            LifecycleOwnerProvider(application, onError),
            onError,
            contextProvider,
            SessionManager(application),
            BackgroundDeliveryStrategy(ProcessLifecycleOwner.get(), Handler(Looper.getMainLooper())),
            settings.capacity,
            settings.initialBackoff,
        )
        return StatistTransportHolder(transport)
    }
}
