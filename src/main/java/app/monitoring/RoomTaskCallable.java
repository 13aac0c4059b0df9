/*
 * Bundles several unrelated background tasks behind one Callable, with the kind chosen at
 * construction deciding which one call() runs and how owner and argument are cast. Kind 0 inserts
 * a monitoring entry inside a transaction, kind 1 reads one stored Configuration row, and kind 2
 * builds a consent bundle for an app. Kind 3 loads stored data by a string key, and any other kind
 * returns the app instance id when consent allows. The casts are unchecked, so owner and argument
 * must have the types the chosen kind expects or call() throws ClassCastException. For kind 1,
 * finalize() releases the query instead of call().
 */
package app.monitoring;

import app.deferred.RoomSqlQuery;
import app.deferred.RoomTransaction;

import android.database.Cursor;
import android.os.Bundle;

import app.bridge.ActionDispatcher;
import app.tagged.TaggedHolder;

import checks.Preconditions;

import cloud.mindbox.mobile_sdk.models.Configuration;
import cloud.mindbox.mobile_sdk.monitoring.data.room.entities.MonitoringEntity;
import cloud.mindbox.mobile_sdk.repository.MindboxDatabase_Impl;

import com.google.android.gms.internal.measurement.j3_2;

import dbutil.CursorColumns;

import io.sentry.D2_2;
import io.sentry.e0_2;
import io.sentry.w1_2;

import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;

import app.sync.AnalyticsEngine;
import app.sync.AnalyticsStorage;
import app.sync.AppConfigStore;
import app.sync.AppMetadata;
import app.sync.ConsentResult;
import app.sync.ConsentState;
import app.sync.ConsentType;
import app.sync.DmaConsent;
import app.sync.MeasurementService;
import app.sync.SettingsStore;
import app.sync.UserProperty;

import review.RoomQueries;

public final class RoomTaskCallable implements Callable {

    /**
     * Branch selector for call() and finalize(); only kind 1 changes what finalize() does.
     */
    public final int kind;
    
    /**
     * Object the task works on: a MonitoringDao, a TaggedHolder whose first item is the database,
     * a MeasurementService or an AnalyticsEngine, depending on kind.
     */
    public final Object owner;
    
    /**
     * Per-kind input: the entity to insert, the query to run, an AppMetadata, or a key string.
     */
    public final Object argument;

    public RoomTaskCallable(Object owner, int kind, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0:
                // The child object from w1_2.k() is optional; every later use of it checks for
                // null first.
                final e0_2 _parent = w1_2.k();
                e0_2 _sub;
                if (_parent != null) {
                    _sub = _parent.z("db.sql.room", "cloud.mindbox.mobile_sdk.monitoring.data.room.dao.MonitoringDao");
                } else {
                    _sub = null;
                }
                final RoomTransaction _db = ((MonitoringDao) owner).database;
                // The insert runs inside a transaction. setTransactionSuccessful is reached only
                // if insert returns normally, and endTransaction in the finally block closes the
                // transaction either way.
                _db.beginTransaction();
                try {
                    ((MonitoringDao) owner).insertAdapter.insert((MonitoringEntity) argument);
                    _db.setTransactionSuccessful();
                    if (_sub != null) {
                        // The child gets D2_2.OK only on the success path; if insert throws, it
                        // still gets m() but no status.
                        _sub.a(D2_2.OK);
                    }
                    // Returns Unit.INSTANCE because the insert has no value to report.
                    return Unit.INSTANCE;
                } finally {
                    _db.endTransaction();
                    if (_sub != null) {
                        _sub.m();
                    }
                }
            case 1:
                final e0_2 _parent1 = w1_2.k();
                e0_2 _sub1;
                if (_parent1 != null) {
                    _sub1 = _parent1.z("db.sql.room", "cloud.mindbox.mobile_sdk.data.ConfigurationsDao");
                } else {
                    _sub1 = null;
                }
                // The database is the first item held by the TaggedHolder owner.
                final RoomTransaction __db = ((MindboxDatabase_Impl) ((TaggedHolder) owner).first);
                final RoomSqlQuery _statement = (RoomSqlQuery) argument;
                // This branch closes the cursor in its finally block but does not release the
                // statement; finalize() does that for kind 1.
                final Cursor _cursor = RoomQueries.query(__db, _statement);
                try {
                    // The Configuration id comes from the configurationId column.
                    final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "configurationId");
                    final int _cursorIndexOfPreviousInstallationId = CursorColumns.columnIndex(_cursor, "previousInstallationId");
                    final int _cursorIndexOfPreviousDeviceUUID = CursorColumns.columnIndex(_cursor, "previousDeviceUUID");
                    final int _cursorIndexOfEndpointId = CursorColumns.columnIndex(_cursor, "endpointId");
                    final int _cursorIndexOfDomain = CursorColumns.columnIndex(_cursor, "domain");
                    final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "packageName");
                    final int _cursorIndexOfVersionName = CursorColumns.columnIndex(_cursor, "versionName");
                    final int _cursorIndexOfVersionCode = CursorColumns.columnIndex(_cursor, "versionCode");
                    final int _cursorIndexOfSubscribeCustomerIfCreated = CursorColumns.columnIndex(_cursor, "subscribeCustomerIfCreated");
                    final int _cursorIndexOfShouldCreateCustomer = CursorColumns.columnIndex(_cursor, "shouldCreateCustomer");
                    final Configuration _result;
                    // Only the first row becomes a Configuration; an empty result gives null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpPreviousInstallationId;
                        // Each text column keeps SQL NULL as null instead of reading it as a
                        // string.
                        if (_cursor.isNull(_cursorIndexOfPreviousInstallationId)) {
                            _tmpPreviousInstallationId = null;
                        } else {
                            _tmpPreviousInstallationId = _cursor.getString(_cursorIndexOfPreviousInstallationId);
                        }
                        final String _tmpPreviousDeviceUUID;
                        if (_cursor.isNull(_cursorIndexOfPreviousDeviceUUID)) {
                            _tmpPreviousDeviceUUID = null;
                        } else {
                            _tmpPreviousDeviceUUID = _cursor.getString(_cursorIndexOfPreviousDeviceUUID);
                        }
                        final String _tmpEndpointId;
                        if (_cursor.isNull(_cursorIndexOfEndpointId)) {
                            _tmpEndpointId = null;
                        } else {
                            _tmpEndpointId = _cursor.getString(_cursorIndexOfEndpointId);
                        }
                        final String _tmpDomain;
                        if (_cursor.isNull(_cursorIndexOfDomain)) {
                            _tmpDomain = null;
                        } else {
                            _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                        }
                        final String _tmpPackageName;
                        if (_cursor.isNull(_cursorIndexOfPackageName)) {
                            _tmpPackageName = null;
                        } else {
                            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        }
                        final String _tmpVersionName;
                        if (_cursor.isNull(_cursorIndexOfVersionName)) {
                            _tmpVersionName = null;
                        } else {
                            _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
                        }
                        // versionCode is read as a String, not as a number.
                        final String _tmpVersionCode;
                        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                            _tmpVersionCode = null;
                        } else {
                            _tmpVersionCode = _cursor.getString(_cursorIndexOfVersionCode);
                        }
                        final boolean _tmpSubscribeCustomerIfCreated;
                        final int _tmp;
                        // Booleans are stored as integers, and any non-zero value counts as true,
                        // e.g. 1 or 2 gives true and 0 gives false.
                        _tmp = _cursor.getInt(_cursorIndexOfSubscribeCustomerIfCreated);
                        _tmpSubscribeCustomerIfCreated = _tmp != 0;
                        final boolean _tmpShouldCreateCustomer;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfShouldCreateCustomer);
                        _tmpShouldCreateCustomer = _tmp_1 != 0;
                        _result = new Configuration(_tmpId, _tmpPreviousInstallationId, _tmpPreviousDeviceUUID, _tmpEndpointId, _tmpDomain, _tmpPackageName, _tmpVersionName, _tmpVersionCode, _tmpSubscribeCustomerIfCreated, _tmpShouldCreateCustomer);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_sub1 != null) {
                        _sub1.m();
                    }
                }
            case 2:
                final MeasurementService component = (MeasurementService) owner;
                // The engine must be initialized, the call must be on its worker thread and the
                // engine must be started; these checks come before any stored data is read.
                component.engine.ensureInitialized();
                String str = ((AppMetadata) argument).appId;
                AnalyticsEngine engine = component.engine;
                engine.worker().checkOnWorkerThread();
                engine.checkStarted();
                j3_2.a();
                AppConfigStore configStore = engine.configStore;
                AnalyticsEngine.requireInitialized(configStore);
                Bundle bundle;
                // An unknown app id yields a null bundle, which is still wrapped in a
                // ConsentResult instead of returning null.
                if (configStore.findApp(str) != null) {
                    bundle = new Bundle();
                    ConsentState consent = engine.consentFor(str);
                    Bundle consentBundle = new Bundle();
                    // Each consent type with a known value becomes its key mapped to "granted" or
                    // "denied"; types whose value is null are left out of the bundle entirely.
                    for (Object item : consent.entries.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        Boolean value = (Boolean) entry.getValue();
                        if (value != null) {
                            consentBundle.putString(((ConsentType) entry.getKey()).key, value ? "granted" : "denied");
                        }
                    }
                    // Later putAll calls replace equal keys, so the DMA purposes added next take
                    // precedence over these plain consent values.
                    bundle.putAll(consentBundle);

                    // DMA consent is resolved from both the stored consent and the current consent
                    // for this app.
                    DmaConsent result = engine.resolveDmaConsent(str, engine.storedConsentFor(str), consent, new ActionDispatcher(17, (byte) 0));
                    Bundle dmaBundle = new Bundle();
                    for (Object item : result.purposes.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        Boolean value = (Boolean) entry.getValue();
                        if (value != null) {
                            dmaBundle.putString(((ConsentType) entry.getKey()).key, value ? "granted" : "denied");
                        }
                    }
                    // is_dma_region holds "true" or "false" from Boolean.toString and is omitted
                    // when the value is unknown.
                    Boolean isDmaRegion = result.isDmaRegion;
                    if (isDmaRegion != null) {
                        dmaBundle.putString("is_dma_region", isDmaRegion.toString());
                    }
                    String cpsDisplay = result.cpsDisplay;
                    if (cpsDisplay != null) {
                        dmaBundle.putString("cps_display_str", cpsDisplay);
                    }
                    bundle.putAll(dmaBundle);

                    SettingsStore adSettings = engine.adSettings;
                    AnalyticsEngine.requireInitialized(adSettings);
                    // Ad personalization is denied if settings disable it for this app. Otherwise
                    // a stored _npa property decides, and without one the app's default for
                    // AD_PERSONALIZATION decides.
                    boolean denied;
                    if (!adSettings.isPersonalizationDisabled(str)) {
                        AnalyticsStorage storage = engine.storage;
                        AnalyticsEngine.requireInitialized(storage);
                        UserProperty npaProperty = storage.getUserProperty(str, "_npa");
                        if (npaProperty != null) {
                            Long one = 1L;
                            // Denied only when the stored value equals a Long of 1, e.g. 1L gives
                            // denied and 0L gives granted.
                            denied = npaProperty.value.equals(one);
                        } else if (configStore.isDefaultGranted(str, ConsentType.AD_PERSONALIZATION)) {
                            denied = false;
                        } else {
                            denied = true;
                        }
                    } else {
                        denied = true;
                    }
                    // Written last, so ad_personalization overrides any equal key from the two
                    // earlier bundles.
                    bundle.putString("ad_personalization", !denied ? "granted" : "denied");
                } else {
                    bundle = null;
                }
                return new ConsentResult(bundle);
            case 3:
                ((MeasurementService) owner).engine.ensureInitialized();
                AnalyticsStorage appStorage = ((MeasurementService) owner).engine.storage;
                AnalyticsEngine.requireInitialized(appStorage);
                // The string argument is the key passed to load, and the engine is initialized
                // before its storage is touched.
                return appStorage.load((String) argument);
            default:
                AppMetadata metadata = (AppMetadata) argument;
                String str2 = metadata.appId;
                // The app id must pass checkNotEmpty before any consent lookup.
                Preconditions.checkNotEmpty(str2);
                AnalyticsEngine owningEngine = (AnalyticsEngine) owner;
                ConsentState consent2 = owningEngine.consentFor(str2);
                // Both the app's current consent and the consent string carried by the metadata,
                // parsed with 100, must grant ANALYTICS_STORAGE. If either denies it, the result
                // is null and a warning is logged.
                if (consent2.isGranted(ConsentType.ANALYTICS_STORAGE)
                        && ConsentState.parse(100, metadata.consentString).isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    str2 = owningEngine.appRecord(metadata).getAppInstanceId();
                } else {
                    str2 = null;
                    owningEngine.monitor().warn.log("Analytics storage consent denied. Returning null app instance id");
                }
                return str2;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Other kinds only run the superclass finalizer; kind 1 releases its query here instead of
        // calling super.finalize().
        if (kind != 1) {
            super.finalize();
            return;
        }
        ((RoomSqlQuery) argument).release();
    }
}
