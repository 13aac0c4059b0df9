/*
 * Checks that ZeusMindbox.executeAsyncOperation passes a well-formed operation name and its JSON
 * body to Mindbox and drops a name containing a space. Either way, both promises resolve with
 * null.
 */
package com.pelsalia

import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import cloud.mindbox.mobile_sdk.Mindbox

@RunWith(RobolectricTestRunner::class)
class ZeusMindboxModuleTest {
  @Test
  fun validOperationReachesMindboxAndInvalidOneDoesNot() {
    val module = startApp().module<ZeusMindboxModule>("ZeusMindbox")
    // Cleared first because Mindbox is a process-wide object whose list may already hold other
    // operations.
    Mindbox.asyncOperations.clear()
    val valid = RecordingPromise()
    module.executeAsyncOperation("order.create-1", "{\"id\":7}", valid)
    val invalid = RecordingPromise()
    module.executeAsyncOperation("my op", "{}", invalid)
    // Operations run in Mindbox's coroutine scope, so its child jobs are joined before the list is
    // read.
    runBlocking { Mindbox.coroutineScope.coroutineContext.job.children.toList().joinAll() }
    assertTrue(valid.settled && valid.value == null && invalid.settled && invalid.value == null)
    assertEquals(listOf("order.create-1" to "{\"id\":7}"), Mindbox.asyncOperations.toList())
  }
}
