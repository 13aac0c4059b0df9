package datatransport.cct

import java.util.concurrent.ThreadFactory

/**
 * This thread factory sets thread name and thread daemon flag to the provided value.
 */
class NamedThreadFactory(@JvmField val name: String, @JvmField val daemon: Boolean) :
    ThreadFactory {
    /**
     * Every thread gets the same name. Daemon threads do not keep the JVM running.
     */
    override fun newThread(runnable: Runnable?): Thread {
        val thread = Thread(runnable, name)
        thread.isDaemon = daemon
        return thread
    }
}
