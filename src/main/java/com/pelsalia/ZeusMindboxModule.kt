/*
 * Exposes a React Native method that passes a named asynchronous operation and its JSON body to
 * the Mindbox SDK.
 */
package com.pelsalia

import app.dispatch.MindboxLambda
import com.facebook.react.module.annotations.ReactModule
import kotlinx.coroutines.launch
import cloud.mindbox.mobile_sdk.MindboxLogger
import cloud.mindbox.mobile_sdk.AsyncOperationTask
import cloud.mindbox.mobile_sdk.Mindbox

import androidx.annotation.NonNull

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

@ReactModule(
  name = "ZeusCore"
)
class ZeusMindboxModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  @get:NonNull
  override val name: String
    get() = NAME

  @ReactMethod
  fun executeAsyncOperation(
    operationSystemName: String,
    operationBodyJson: String,
    promise: Promise?
  ) {
    val context = reactApplicationContext
    // Mindbox is initialized on every call, with a null second argument, before logging and the
    // name check.
    Mindbox.initialize(context, null)
    MindboxLogger.i(
      Mindbox,
      "executeAsyncOperation (with operationBodyJson). operationSystemName: "
        + operationSystemName
    )
    MindboxLogger.i(Mindbox, "asyncOperation. operationBodyJson: $operationBodyJson")
    // runCatching is given false as its default, so a name check that fails or throws skips the
    // launch.
    val isOperationNameValid = cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(
      false,
      MindboxLambda(operationSystemName, 23, Mindbox)
    ) as Boolean
    if (isOperationNameValid) {
      // The operation runs on the Mindbox coroutine scope, and the promise does not wait for it.
      Mindbox.coroutineScope.launch(
        block = AsyncOperationTask(context, operationSystemName, operationBodyJson, null)
      )
    }
    // Resolves null whether or not the operation was launched; a null promise throws here.
    promise!!.resolve(null)
  }

  companion object {
    internal const val NAME: String = "ZeusMindbox"
  }
}
