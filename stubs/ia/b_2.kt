// Stand-in for RxJava 3's BlockingMultiObserver, whose fields the library keeps package-private:
// ZeusCoreModule's inlined blockingGet reads them (a = value, b = error, A = upstream,
// B = cancelled). Built on the served RxJava.
package ia

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.CountDownLatch

class b_2(count: Int) : CountDownLatch(count), SingleObserver<Any> {
  @JvmField var a: Any? = null
  @JvmField var b: Throwable? = null
  @JvmField var A: Disposable? = null
  @Volatile @JvmField var B = false

  override fun onSubscribe(d: Disposable) {
    A = d
    if (B) d.dispose()
  }

  override fun onSuccess(t: Any) {
    a = t
    countDown()
  }

  override fun onError(e: Throwable) {
    b = e
    countDown()
  }
}
