/*
 * Thread whose run behavior is fixed by the constructor used. Kind 0 loops, completing queued
 * Deferred entries until the head entry comes back. Kind 1 idles at the lowest priority, blocked
 * until interrupted. The other constructors run a given Runnable, and the Runnable-only one first
 * sets priority 9.
 */
package bytestream;

import android.os.Process;

import java.util.concurrent.locks.ReentrantLock;

public final class WorkerThread extends Thread {
    public final int kind;
    
    public WorkerThread(String name) {
        super(name);
        kind = 0;
    }
    
    public WorkerThread(ThreadGroup group, String name) {
        super(group, name);
        kind = 1;
    }
    
    public WorkerThread(String name, Runnable target) {
        super(target, name);
        kind = 2;
    }
    
    public WorkerThread(Runnable target) {
        super(target);
        kind = 3;
    }
    
    @Override
    public void run() {
        switch (kind) {
        case 0:
            for (;;) {
                // An interrupt while waiting is ignored and the loop starts again; only receiving
                // the head entry ends the thread.
                try {
                    final Deferred next;
                    final ReentrantLock lock = Deferred.lock;
                    // The wait for the next entry happens under Deferred.lock, while finish() runs
                    // after unlocking, so it never holds the lock.
                    lock.lock();
                    try {
                        next = DeferredQueue.awaitNext();
                        if (next == Deferred.head) {
                            // The head came back: clear it and let this thread end.
                            Deferred.head = null;
                            return;
                        }
                    } finally {
                        lock.unlock();
                    }
                    if (next != null) {
                        next.finish();
                    }
                } catch (InterruptedException e) {}
            }
        case 1:
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            synchronized (this) {
                try {
                    while (true) {
                        // Waits forever on this thread's own monitor; only an interrupt breaks out
                        // and ends the thread.
                        wait();
                    }
                } catch (InterruptedException ignored) {}
            }
            return;
        case 3:
            Process.setThreadPriority(9);
            // falls through
        default:
            // Runs the target Runnable that was passed to the constructor.
            super.run();
        }
    }
}
