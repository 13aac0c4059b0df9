package com.pelsalia

/** A vibration profile: the waveform's timings and amplitudes, and its pauses. */
class VibrationProfile(@JvmField val timings: LongArray, @JvmField val amplitudes: IntArray, val pauses: LongArray)
