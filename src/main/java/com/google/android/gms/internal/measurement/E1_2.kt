package com.google.android.gms.internal.measurement

import android.app.Application

/**
 * What the analytics transport registers its lifecycle with (placed here by the shrinker): the
 * application [b] and the callback [A] that hears of a failed start.
 */
class E1_2(@JvmField val b: Application, @JvmField val A: (Throwable) -> Unit)
