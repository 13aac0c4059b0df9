// Stand-in for the app's inlined copy of greenrobot EventBus: marks a subscriber method.
package bus

import org.greenrobot.eventbus.ThreadMode

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe(val threadMode: ThreadMode = ThreadMode.POSTING, val sticky: Boolean = false, val priority: Int = 0)
