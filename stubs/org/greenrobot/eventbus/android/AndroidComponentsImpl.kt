// Stand-in for the EventBus Android library (an AAR, not served): reading c loads it.
package org.greenrobot.eventbus.android

object AndroidComponentsImpl {
  @JvmField
  val c: Any = ""
}
