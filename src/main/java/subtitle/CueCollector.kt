package subtitle

import java.io.OutputStream

class TimedCues(@JvmField val cues: List<String>, @JvmField val startTimeUs: Long, @JvmField val durationUs: Long)

class CueSample(@JvmField val startTimeUs: Long, @JvmField val data: ByteArray)

/**
 * Keeps every cue sample and writes those that are due to [output].
 */
class CueCollector(private val output: OutputStream) {
    @JvmField val samples = ArrayList<CueSample>()

    // -9223372036854775807L means no seek time is set
    @JvmField var seekTimeUs = -9223372036854775807L

    fun writeSample(sample: CueSample) {
        output.write(sample.data)
    }
}
