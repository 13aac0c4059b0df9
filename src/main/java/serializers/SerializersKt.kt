package serializers

import Ja.J_2
import rc.a_2
import vc.G_2
import vc.S_2
import vc.g0_2

internal fun newMapSerializer(keySerializer: a_2, valueSerializer: a_2) = G_2(keySerializer, valueSerializer)

/**
 * Returns the receiver unchanged when a().c() holds; otherwise wraps it in S_2.
 */
internal fun a_2.makeNullable(): a_2
        = if (a().c()) { this } else S_2(this)

// Only touches the g0_2 object; nothing is returned.
internal fun J_2.registerUnit() {
    g0_2
}
