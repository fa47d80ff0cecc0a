package codec

import playback.TrackFormat

/**
 * A decoder: its MIME type and the most channels that it can output.
 */
class CodecInfo(@JvmField val mimeType: String, @JvmField val maxChannelCount: Int) {
    fun isFormatSupported(format: TrackFormat, checkPerformance: Boolean): Boolean =
        format.channelCount <= maxChannelCount
}

object CodecUtil {
    /**
     * The other MIME type whose decoders also play [format], or null when there is none.
     */
    @JvmStatic
    fun alternativeMimeType(format: TrackFormat): String? =
        when (format.sampleMimeType) {
            "audio/eac3-joc" -> "audio/eac3"
            else -> null
        }
}

interface ScoreProvider<T> {
    fun score(item: T): Int
}
