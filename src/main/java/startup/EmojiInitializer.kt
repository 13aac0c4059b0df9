/*
 * Initializer that holds a Context, starts its a callback work on a one-thread background pool,
 * and wraps package manager lookups. Each call to a creates a new pool whose worker expires after
 * 15 idle seconds. isCallerInstantApp compares the binder caller's uid with this process's uid to
 * choose how it tests for an instant app.
 */
package startup

import a.a_2
import app.image.DispatchRunnable
import app.image.GetJobRepeatIntervalUseCase
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import androidx.emoji2.text.f_2
import instantapps.InstantApps
import threading.NamedThreadFactory
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EmojiInitializer : f_2 {

    @JvmField
    val context: Context

    constructor(flag: Boolean, context: Context) {
        this.context = context
    }

    constructor(context: Context, getJobRepeatIntervalUseCase: GetJobRepeatIntervalUseCase) {
        this.context = context
    }

    constructor(context: Context) {
        // Keeps the application context, not the given one, so the stored reference is not tied to
        // a shorter-lived component.
        this.context = context.applicationContext
    }

    override fun a(callback: a_2) {
        val workerExecutor = ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maximumPoolSize = */ 1,
            /* keepAliveTime = */ 15,
            /* unit = */ TimeUnit.SECONDS,
            /* workQueue = */ LinkedBlockingDeque(),
            /* threadFactory = */ NamedThreadFactory("EmojiCompatInitializer", 1)
        )
        // Lets even core threads time out, so an idle pool ends with no live thread.
        workerExecutor.allowCoreThreadTimeOut(true)
        workerExecutor.execute(DispatchRunnable(this, callback, workerExecutor, 9))
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo(flags: Int, packageName: String): ApplicationInfo {
        // Parameters come as flags then package name, the reverse of the PackageManager call they
        // forward to.
        return context.packageManager.getApplicationInfo(packageName, flags)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo(flags: Int, packageName: String): PackageInfo {
        return context.packageManager.getPackageInfo(packageName, flags)
    }

    // Tells whether the app behind the current binder call runs as an instant app.
    fun isCallerInstantApp(): Boolean {
        val callingUid = Binder.getCallingUid()
        val myUid = Process.myUid()
        val context = this.context
        if (callingUid == myUid) {
            return InstantApps.isInstantApp(context)
        }
        // getNameForUid returns null for an unknown uid, in which case the caller is treated as
        // not an instant app.
        val nameForUid = context.packageManager.getNameForUid(Binder.getCallingUid())
        if (nameForUid != null) {
            return context.packageManager.isInstantApp(nameForUid)
        }
        return false
    }
}
