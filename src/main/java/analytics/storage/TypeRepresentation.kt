package analytics.storage

/** A vibration profile: the waveform's timings ([a_5]) and amplitudes ([b]), and its pauses. */
class TypeRepresentation(@JvmField val a_5: LongArray, @JvmField val b: IntArray, val pauses: LongArray)
