package common

import android.content.Context
import android.os.Handler

import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory

import components.QualifiedKey

import functions.ValueSupplier

/**
 * The components of one app: plain ones found by type, qualified ones by their key.
 */
class ComponentContainer(
    private val components: List<Any>,
    private val qualified: Map<QualifiedKey, Any> = emptyMap(),
) {
    fun <T> get(type: Class<T>): T? = components.filterIsInstance(type).firstOrNull()

    fun <T> getSet(type: Class<T>): Set<T> = components.filterIsInstance(type).toSet()

    fun <T> getProvider(type: Class<T>): ValueSupplier<T?> = ValueSupplier { get(type) }

    fun getQualified(key: QualifiedKey): Any? = qualified[key]
}

/**
 * Builds the default renderers of [source]: one each for video, audio, text and metadata.
 */
class RenderersAdapter(@JvmField val source: Context, @JvmField val kind: Int) : RenderersFactory {
    override fun createRenderers(
        handler: Handler?,
        videoListener: ExoPlayerImpl.ComponentListener?,
        audioListener: ExoPlayerImpl.ComponentListener?,
        textListener: ExoPlayerImpl.ComponentListener?,
        metadataListener: ExoPlayerImpl.ComponentListener?,
    ): Array<Renderer> = arrayOf(Renderer(), Renderer(), Renderer(), Renderer())
}
