/*
 * Holds four resumable tasks in one class, each set up by its own constructor and told apart by
 * kind. arg1 to arg3 and receiver hold the inputs and, across suspensions, whatever must be reused
 * on resume. invoke rebuilds an instance of the same kind with the given completion and starts it
 * with n(Unit). Kind 0 runs a KeysEditBlock on a KeychainStorage data store, and kind 1 calls a
 * handler and then returns true. Kind 2 fills dataRef and versionRef from two calls, and kind 3
 * calls dataStore.h with a transformed value only when it differs from the current one. n throws
 * on any label that a kind does not use.
 */
package app.keychain.migration

import Ja.C_2
import Ja.E_2

import X.L_2
import X.V_2

import android.content.Context

import bc.F_2

import com.pelsalia.MainActivity

import k1.B_2

import kotlin.Unit
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class SuspendTask : Aa.j_2, Function1<Any?, Any?> {
    var label = 0
    /**
     * Fixed by the constructor used: 0 for the storage and keys one, 1 for the context one, 2 for
     * the dataRef one, and 3 for the function one.
     */
    val kind: Int
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?
    var receiver: Any? = null

    constructor(dataRef: E_2, dataStore: L_2, versionRef: C_2, completion: ya.a_2?) : super(1, completion) {
        kind = 2
        arg1 = dataRef
        arg2 = dataStore
        arg3 = versionRef
    }

    constructor(
        storage: KeychainStorage,
        firstKey: c0.d_2,
        secondKey: c0.d_2,
        thirdKey: c0.d_2,
        completion: ya.a_2?,
    ) : super(1, completion) {
        kind = 0
        receiver = storage
        arg1 = firstKey
        arg2 = secondKey
        arg3 = thirdKey
    }

    constructor(
        dataStore: L_2,
        coroutineContext: CoroutineContext,
        function: Function2<*, *, *>,
        completion: ya.a_2?,
    ) : super(1, completion) {
        kind = 3
        arg1 = dataStore
        arg2 = coroutineContext
        arg3 = function as Aa.j_2
    }

    constructor(
        context: Context,
        config: V1.b_2,
        richMessageId: String,
        templateId: String,
        completion: ya.a_2?,
    ) : super(1, completion) {
        kind = 1
        receiver = context
        arg1 = config
        arg2 = richMessageId
        arg3 = templateId
    }

    /**
     * A new instance is built each time, so the invoked one keeps label 0 and can be invoked
     * again.
     */
    override fun invoke(value: Any?): Any? {
        val completion = value as ya.a_2
        return when (kind) {
            0 -> SuspendTask(
                receiver as KeychainStorage,
                arg1 as c0.d_2,
                arg2 as c0.d_2,
                arg3 as c0.d_2,
                completion,
            ).n(Unit)
            1 -> SuspendTask(
                receiver as Context,
                arg1 as V1.b_2,
                arg2 as String,
                arg3 as String,
                completion,
            ).n(Unit)
            2 -> SuspendTask(arg1 as E_2, arg2 as L_2, arg3 as C_2, completion).n(Unit)
            else -> SuspendTask(
                arg1 as L_2,
                arg2 as CoroutineContext,
                arg3 as Function2<*, *, *>,
                completion,
            ).n(Unit)
        }
    }

    public override fun n(result: Any?): Any? {
        val suspended = za.a_2.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val updated: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ua.p_2.b(result)
                    updated = result
                } else {
                    ua.p_2.b(result)
                    val storage = receiver as KeychainStorage
                    val block = KeysEditBlock(arg1 as c0.d_2, arg2 as c0.d_2, arg3 as c0.d_2, null)
                    label = 1
                    // The block is created with a null completion and wrapped in c0.f_2. Because
                    // label is already 1, a resumption returns the delivered result.
                    updated = storage.dataStore.a(c0.f_2(block, null), this)
                    if (updated === suspended) {
                        return suspended
                    }
                }
                return updated
            }

            1 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ua.p_2.b(result)
                } else {
                    ua.p_2.b(result)
                    val sdk = B_2.a
                    val applicationContext = (receiver as Context).applicationContext
                    val config = arg1 as V1.b_2
                    val uniqKey = config.a
                    cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(Dc.l_2(applicationContext, sdk, uniqKey, 11))
                    val handler = V1.f_2.a
                    // toInt keeps only the low 32 bits of the millisecond time, so the id can be
                    // negative. For example, a time part of 500 with counter values 7 and 8 gives
                    // ids 507 and 508 within the same millisecond.
                    val notificationId = System.currentTimeMillis().toInt() +
                        cloud.mindbox.mobile_sdk.utils.c_2.a.incrementAndGet()
                    val state = W1.a_2(1, false)
                    label = 1
                    // The handler's own result is never examined. After a resume, control reaches
                    // the success message just as on the direct path.
                    if (handler.e(
                            notificationId,
                            receiver as Context,
                            config,
                            arg2 as String,
                            arg3 as String,
                            2131230987,
                            null,
                            null,
                            MainActivity::class.java,
                            state,
                            this,
                        ) === suspended
                    ) {
                        return suspended
                    }
                }
                G1.e_2.b(V1.f_2.a, "handleRemoteMessage success")
                // Returns true whatever handler.e produced.
                return true
            }

            2 -> {
                var versionRef = arg3 as C_2
                val dataRef = arg1 as E_2
                val dataStore = arg2 as L_2
                val writtenVersion: Any?
                if (label == 3) {
                    versionRef = receiver as C_2
                    ua.p_2.b(result)
                    writtenVersion = result
                } else {
                    if (label != 0 && label != 1 && label != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Only a fresh start checks the result here. Labels 1 and 2 check it inside
                    // the try, so anything thrown there meets the X.b_2 handler.
                    if (label == 0) {
                        ua.p_2.b(result)
                    }
                    try {
                        if (label != 2) {
                            val target: E_2
                            val data: Any?
                            if (label == 1) {
                                target = receiver as E_2
                                ua.p_2.b(result)
                                data = result
                            } else {
                                // dataRef is kept in receiver so that the label 1 resume knows
                                // which holder to fill.
                                receiver = dataRef
                                label = 1
                                data = dataStore.g(this)
                                if (data === suspended) {
                                    return suspended
                                }
                                target = dataRef
                            }
                            // dataRef is filled first and versionRef second, each possibly after a
                            // suspension, so a resume at label 2 only sets the version.
                            target.a = data
                            val versionSource: V_2 = dataStore.e()
                            receiver = versionRef
                            label = 2
                            val version = versionSource.a()
                            if (version === suspended) {
                                return suspended
                            }
                            // The value must be a Number. toInt truncates a Long to its low 32
                            // bits.
                            versionRef.a = (version as Number).toInt()
                        } else {
                            val resumedRef = receiver as C_2
                            ua.p_2.b(result)
                            resumedRef.a = (result as Number).toInt()
                        }
                        return Unit
                    } catch (e: X.b_2) {
                        // On X.b_2 the last read value is written back and its version kept
                        receiver = versionRef
                        label = 3
                        // dataRef.a holds whatever was stored before the exception. If the
                        // exception came before the first store, it still holds its value from
                        // entry.
                        writtenVersion = dataStore.h(dataRef.a, true, this)
                        if (writtenVersion === suspended) {
                            return suspended
                        }
                    }
                }
                // The direct and the resumed write-back both end here, setting versionRef from the
                // Number returned by dataStore.h.
                versionRef.a = (writtenVersion as Number).toInt()
                return Unit
            }

            else -> {
                val dataStore = arg1 as L_2
                val current: X.c_2
                val transformed: Any?
                if (label == 2) {
                    current = receiver as X.c_2
                    ua.p_2.b(result)
                    transformed = result
                } else {
                    val read: Any?
                    when (label) {
                        0 -> {
                            ua.p_2.b(result)
                            label = 1
                            read = L_2.d(dataStore, true, this)
                            if (read === suspended) {
                                return suspended
                            }
                        }
                        1 -> {
                            ua.p_2.b(result)
                            read = result
                        }
                        3 -> {
                            val saved = receiver
                            ua.p_2.b(result)
                            // Label 3 resumes after dataStore.h. The value to return was saved in
                            // receiver beforehand, so the delivered result is only checked, not
                            // returned.
                            return saved
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    current = read as X.c_2
                    val transform = X.E_2(arg3 as Function2<*, *, *>, current, null)
                    // current is saved in receiver before the suspension, because locals do not
                    // survive it.
                    receiver = current
                    label = 2
                    transformed = F_2.t(arg2 as CoroutineContext, transform, this)
                    if (transformed === suspended) {
                        return suspended
                    }
                }
                val data = current.b
                // The hash stored in current.c must still match current.b after the transform. A
                // null b counts as hash 0, so a null b with c of 0 passes.
                if ((data?.hashCode() ?: 0) != current.c) {
                    throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
                }
                // Comparison uses equals. When the transform returns an equal value, nothing is
                // written and that value is returned.
                if (current.b == transformed) {
                    return transformed
                }
                // The transformed value is saved so that the label 3 resume returns it rather than
                // the write result.
                receiver = transformed
                label = 3
                if (dataStore.h(transformed, true, this) === suspended) {
                    return suspended
                }
                // Returns the transformed value, not what dataStore.h returned.
                return transformed
            }
        }
    }
}
