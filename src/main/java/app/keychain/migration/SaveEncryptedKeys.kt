/*
 * Writes three entries into a mutable preferences object. The two byte arrays of encrypted are
 * Base64 encoded and stored under firstKey and secondKey, and encrypted.c is stored as is under
 * thirdKey. c copies the keys and payload into a new instance holding the preferences argument,
 * and k runs that copy with n, so each run works on its own instance.
 */
package app.keychain.migration

import android.util.Base64

import kotlin.Unit
import kotlin.jvm.functions.Function2

class SaveEncryptedKeys(
    val firstKey: c0.d_2,
    val encrypted: O8.d_2,
    val secondKey: c0.d_2,
    val thirdKey: c0.d_2,
    completion: ya.a_2?,
) : Aa.j_2(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Set only by c. n casts it to c0.b_2, so calling n on an instance not built by c throws.
     */
    var preferences: Any? = null

    public override fun c(value: Any?, completion: ya.a_2): ya.a_2 {
        val save = SaveEncryptedKeys(firstKey, encrypted, secondKey, thirdKey, completion)
        save.preferences = value
        return save
    }

    public override fun k(value: Any?, completion: Any?): Any? {
        return (c(value as c0.b_2, completion as ya.a_2) as SaveEncryptedKeys).n(Unit)
    }

    public override fun n(result: Any?): Any? {
        ua.p_2.b(result)
        val mutablePreferences = preferences as c0.b_2
        // Base64.DEFAULT inserts line breaks in long output and ends with a newline, so the stored
        // strings can contain newlines.
        val first = Base64.encodeToString(encrypted.a as ByteArray, Base64.DEFAULT)
        mutablePreferences.e(firstKey, first)
        val second = Base64.encodeToString(encrypted.b as ByteArray, Base64.DEFAULT)
        mutablePreferences.e(secondKey, second)
        mutablePreferences.e(thirdKey, encrypted.c)
        return Unit
    }
}
