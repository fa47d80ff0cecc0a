// Stand-in for the parts of androidx.media3.exoplayer that MediaChannelHandler calls.
package androidx.media3.exoplayer

import android.os.Handler

import playback.PlayerMetadata

/**
 * A renderer.
 */
open class Renderer

/**
 * Builds the renderers of a player.
 */
interface RenderersFactory {
    fun createRenderers(
        handler: Handler?,
        videoListener: ExoPlayerImpl.ComponentListener?,
        audioListener: ExoPlayerImpl.ComponentListener?,
        textListener: ExoPlayerImpl.ComponentListener?,
        metadataListener: ExoPlayerImpl.ComponentListener?,
    ): Array<Renderer>
}

class ExoPlayerImpl(@JvmField val mediaMetadata: PlayerMetadata) {
    class ComponentListener(@JvmField val player: ExoPlayerImpl)
}

class DecoderCounters(@JvmField val skippedOutputBufferCount: Int, @JvmField val droppedBufferCount: Int)
