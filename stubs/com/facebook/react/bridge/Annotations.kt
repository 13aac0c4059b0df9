// Stand-in for React Native's bridge (not served): marks the methods JavaScript may call.
package com.facebook.react.bridge

/**
 * React Native's ReactMethod also takes isBlockingSynchronousMethod, while this one takes no
 * arguments.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
