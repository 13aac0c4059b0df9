/*
 * Runs one of five small tasks picked by kind. Kind 0 clears the monitoring table in a
 * transaction, kind 1 hands a receiver to the Firebase Analytics client and returns r0 of it, and
 * kind 2 trims a disk cache. Kind 3 wraps an AppConfigStore's options in a p2_2, and any other
 * kind is a guard that always throws. The no-arg constructor fixes kind 3 and the three-argument
 * constructor fixes kind 4.
 */
package app.monitoring;

import app.deferred.RoomStatementPool;
import app.deferred.RoomTransaction;

import cache.DiskCache;

import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.internal.measurement.k0_2;
import com.google.android.gms.internal.measurement.p2_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.sentry.D2_2;
import io.sentry.e0_2;
import io.sentry.w1_2;

import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.Unit;

import app.sync.AnalyticsEngine;
import app.sync.AppConfigStore;
import app.sync.EventTask;
import app.sync.MeasurementService;
import app.sync.SettingsStore;

import sqlite.SqlStatement;

public final class ServiceTaskCallable implements Callable {
    
    public final int kind;
    
    /**
     * Not final, and left null by the no-arg constructor, so it must be set before call() runs
     * kind 3.
     */
    public Object owner;
    
    public ServiceTaskCallable() {
        kind = 3;
    }
    
    public ServiceTaskCallable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
    
    public ServiceTaskCallable(MeasurementService component, EventTask task, String packageName) {
        kind = 4;
        owner = component;
    }

    @Override
    public Object call() throws IOException {
        switch (kind) {
            case 0:
                final e0_2 _parent = w1_2.k();
                e0_2 _sub;
                if (_parent != null) {
                    _sub = _parent.z("db.sql.room", "cloud.mindbox.mobile_sdk.monitoring.data.room.dao.MonitoringDao");
                } else {
                    _sub = null;
                }
                final RoomStatementPool __preparedStmtOfClearTable = ((MonitoringDao) owner).clearStatement;
                // The statement is taken from a pool and returned to it in the finally block,
                // after the transaction has ended, even when execute throws.
                final SqlStatement _stmt = __preparedStmtOfClearTable.acquire();
                final RoomTransaction _db = ((MonitoringDao) owner).database;
                _db.beginTransaction();
                try {
                    _stmt.execute();
                    // The success mark and the child's D2_2.OK status are reached only if execute
                    // returns normally.
                    _db.setTransactionSuccessful();
                    if (_sub != null) {
                        _sub.a(D2_2.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    _db.endTransaction();
                    if (_sub != null) {
                        _sub.m();
                    }
                    __preparedStmtOfClearTable.release(_stmt);
                }
            case 1:
                FirebaseAnalytics _firebaseAnalytics = (FirebaseAnalytics) owner;
                com.google.android.gms.internal.measurement.e0_2 analyticsClient = _firebaseAnalytics.a;
                Q_2 receiver = new Q_2();
                analyticsClient.b(new k0_2(analyticsClient, receiver, 5));
                return receiver.r0(120000L);
            case 2:
                final DiskCache diskCache = (DiskCache) owner;
                // All of this work holds the cache's monitor, so it cannot interleave with other
                // code synchronized on the same cache.
                synchronized (diskCache) {
                    final DiskCache current = (DiskCache) owner;
                    // A null writer skips all work; every path of this branch returns null.
                    if (current.writer != null) {
                        current.trim();
                        // After trimming, a needed rebuild also resets pendingOps to 0, so the
                        // counter starts over.
                        if (((DiskCache) owner).needsRebuild()) {
                            ((DiskCache) owner).rebuild();
                            ((DiskCache) owner).pendingOps = 0;
                        }
                    }
                    return null;
                }
            case 3:
                return new p2_2(((AppConfigStore) owner).options);
            default:
                MeasurementService service = (MeasurementService) owner;
                service.engine.ensureInitialized();
                SettingsStore clientSettings = service.engine.clientSettings;
                AnalyticsEngine.requireInitialized(clientSettings);
                // Runs the worker-thread check and then always throws, so this kind never returns
                // a value.
                clientSettings.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
        }
    }
}
