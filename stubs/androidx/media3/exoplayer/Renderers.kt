// Stand-in for the parts of androidx.media3.exoplayer that MediaChannelHandler calls.
package androidx.media3.exoplayer

import android.os.Handler

import playback.PlayerMetadata

/**
 * A renderer.
 */
open class l0_2

/**
 * Builds the renderers of a player.
 */
interface o0_2 {
    fun f(
        handler: Handler?,
        videoListener: C_2?,
        audioListener: C_2?,
        textListener: C_2?,
        metadataListener: C_2?,
    ): Array<l0_2>
}

class C_2(@JvmField val a: k_2)

class k_2(@JvmField val K: PlayerMetadata)

/**
 * Decoder counters: [e] skipped and [g] dropped output buffers.
 */
class g_2(@JvmField val e: Int, @JvmField val g: Int)
