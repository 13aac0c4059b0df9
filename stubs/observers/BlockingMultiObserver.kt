// Stand-in for RxJava 3's BlockingMultiObserver, whose fields the library keeps package-private:
// ZeusCoreModule's inlined blockingGet reads them. Built on the served RxJava.
package observers

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.CountDownLatch

/**
 * The latch starts from the caller's count here, whereas RxJava's BlockingMultiObserver always
 * counts down from one.
 */
class BlockingMultiObserver(count: Int) : CountDownLatch(count), SingleObserver<Any> {
  @JvmField var value: Any? = null
  @JvmField var error: Throwable? = null
  @JvmField var upstream: Disposable? = null
  @Volatile @JvmField var cancelled = false

  override fun onSubscribe(d: Disposable) {
    upstream = d
    if (cancelled) d.dispose()
  }

  override fun onSuccess(t: Any) {
    value = t
    countDown()
  }

  override fun onError(e: Throwable) {
    error = e
    countDown()
  }
}
