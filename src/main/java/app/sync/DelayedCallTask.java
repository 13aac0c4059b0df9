/*
 * Defers a timestamp to one of two targets by kind: kind 0 passes it to the SessionTimer's
 * handleTimestamp, and any other kind records it in the hub's monitor, then clears the reporter's
 * pending field.
 */
package app.sync;

public final class DelayedCallTask implements Runnable {

    public final int kind;
    public final long timestamp;
    public final SyncComponent target;

    public DelayedCallTask(SyncComponent target, long timestamp, int kind) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((SessionTimer) this.target).handleTimestamp(this.timestamp);
                return;
            default: {
                // For any nonzero kind, target must be a TimestampReporter, or this cast throws
                // ClassCastException.
                TimestampReporter owner = (TimestampReporter) this.target;
                long timestamp = this.timestamp;
                ((ServiceHub) owner.hub).monitor().recordTimestamp(timestamp);
                owner.pending = null;
                return;
            }
        }
    }
}
