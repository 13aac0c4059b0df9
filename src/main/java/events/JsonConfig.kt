package events

/**
 * Builder block applied to a wc.h instance; it sets only these two fields.
 */
val JsonConfig: wc.h.() -> Unit = {
    a = true
    e = wc.a_2.NONE
}
