/*
 * Runs one settings call against the host's service hub, chosen by kind, and publishes its return
 * value through a shared AtomicReference whose monitor another thread waits on. Kinds 1 to 4 and
 * the default each lock the reference. Each stores the result of resolve, lookup, fetch, evaluate
 * or query, keyed by the hub identity's id, and calls notify in a finally block. Kind 0 instead
 * gathers saved parameters and a session token and queues a SessionTask that receives the same
 * reference, so run() itself neither sets nor notifies for that kind.
 */
package app.sync;

import android.os.Bundle;

import app.root.RootCheck;

import java.util.concurrent.atomic.AtomicReference;

// Stores a computed value in the shared reference and wakes the thread waiting on it.
public final class BlockingCallTask implements Runnable {

    /**
     * Selects the branch in run(): 4 goes through publishResult, and any value outside 0 to 4
     * takes the query branch.
     */
    public final int kind;
    public AtomicReference result;
    public HostComponent host;

    /**
     * Sets kind 0 and leaves result and host null, so both fields have to be assigned before run()
     * is called, or it fails with NullPointerException.
     */
    public BlockingCallTask() {
        this.kind = 0;
    }

    public BlockingCallTask(HostComponent host, AtomicReference reference, int kind) {
        this.kind = kind;
        this.result = reference;
        this.host = host;
    }

    /**
     * Follows the same pattern as the inline branches in run(): notify() requires holding the
     * reference's monitor, and placing it in finally wakes the waiter even when resolve throws,
     * which leaves the reference's previous value in place.
     */
    private final void publishResult() {
        synchronized (this.result) {
            try {
                AtomicReference result = this.result;
                ServiceHub owner = (ServiceHub) host.hub;
                result.set(owner.settings.resolve(owner.identity().getId(), Flags.RESOLVE_FLAG));
            } finally {
                this.result.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RootCheck root = host;
                Bundle bundle = root.getStorage().savedParams.getBundle();
                ServiceSession session = ((ServiceHub) root.hub).session();
                // A missing saved bundle is replaced by an empty one, so the queued task never
                // receives null.
                Bundle bundle1 = bundle == null ? new Bundle() : bundle;
                session.checkOnWorker();
                session.checkReady();
                SessionToken token = session.buildToken(false);
                session.enqueue(new app.work.SessionTask(session, this.result, token, bundle1, 5));
                return;
            }
            case 1: {
                synchronized (this.result) {
                    try {
                        AtomicReference result = this.result;
                        ServiceHub owner = (ServiceHub) host.hub;
                        SettingsManager manager = owner.settings;
                        String key = owner.identity().getId();
                        manager.getClass();
                        result.set(manager.lookup(key, Flags.LOOKUP_FLAG));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            }
            case 2: {
                synchronized (this.result) {
                    try {
                        AtomicReference result = this.result;
                        ServiceHub owner = (ServiceHub) host.hub;
                        SettingsManager manager = owner.settings;
                        String key = owner.identity().getId();
                        manager.getClass();
                        result.set(manager.fetch(key, Flags.FETCH_FLAG));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            }
            case 3: {
                synchronized (this.result) {
                    try {
                        AtomicReference result = this.result;
                        ServiceHub owner = (ServiceHub) host.hub;
                        result.set(owner.settings.evaluate(owner.identity().getId(), Flags.EVALUATE_FLAG));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            }
            case 4: {
                publishResult();
                return;
            }
            default: {
                synchronized (this.result) {
                    try {
                        AtomicReference result = this.result;
                        ServiceHub owner = (ServiceHub) host.hub;
                        result.set(owner.settings.query(owner.identity().getId(), Flags.QUERY_FLAG));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            }
        }
    }
}
