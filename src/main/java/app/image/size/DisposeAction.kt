/*
 * Callback whose behaviour is chosen by branch; it ignores the Throwable it receives. Branch 0
 * detaches a PreDrawListener from a view's observer. The other branches pair two jobs through a
 * shared flag: if the owner job is still active and the flag shows the other task did not finish,
 * both jobs are cancelled.
 */
package app.image.size

import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class
DisposeAction(private val owner: Any, private val extra: Any, private val target: Any, private val branch: Int) :
    (Throwable?) -> Unit {
    override fun invoke(exception: Throwable?){
        when(branch) {
            0 -> {
                val listener = target as PreDrawListener
                val observer = extra as ViewTreeObserver
                // A ViewTreeObserver that is no longer alive throws when used, so the listener is
                // then removed through the view's current observer.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(listener)
                } else {
                    (owner as ViewSizeResolver).view.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
            1 -> {
                val job = owner as Job
                if (job.isActive) {
                    val contentLoaded = extra as Ref.ObjectRef<*>
                    // This matches only an element that is exactly false; null or any other value
                    // leaves both jobs running.
                    if (contentLoaded.element == false) {
                        job.cancel(null)
                        ("Cancelling targeting checking since content loading is " + contentLoaded.element).let { (target as Job).cancel(it) }
                    }
                }
            }
            else -> {
                val job = owner as Job
                if (job.isActive) {
                    val targeted = extra as Ref.BooleanRef
                    // When targeting has not completed, the owner job is cancelled first, then the
                    // target job with a message giving the flag's value.
                    if (!targeted.element) {
                        job.cancel(null)
                        ("Cancelling content loading since targeting is " + targeted.element).let { (target as Job).cancel(it) }
                    }
                }
            }
        }
    }
}
