/*
 * A stream's sample rate and sample count, plus a time-conversion contract.
 */
package extractor

class StreamMetadata(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)

interface TimestampConverter {
    fun convert(timeUs: Long): Long
}
