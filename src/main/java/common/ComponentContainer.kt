package common

import android.content.Context
import android.os.Handler

import androidx.media3.exoplayer.C_2
import androidx.media3.exoplayer.l0_2
import androidx.media3.exoplayer.o0_2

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
class RenderersAdapter(@JvmField val source: Context, @JvmField val kind: Int) : o0_2 {
    override fun f(
        handler: Handler?,
        videoListener: C_2?,
        audioListener: C_2?,
        textListener: C_2?,
        metadataListener: C_2?,
    ): Array<l0_2> = arrayOf(l0_2(), l0_2(), l0_2(), l0_2())
}
