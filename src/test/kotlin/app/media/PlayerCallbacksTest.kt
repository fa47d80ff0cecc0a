/*
 * Builds MediaChannelHandler around different objects and second arguments, and checks the role
 * each combination plays: time-to-sample conversion, cue collection, codec scoring, renderer
 * building, get and apply, listener events and playback statistics. Each test checks the effect on
 * plain objects, with no player running.
 */
package app.media

import analytics.PlaybackStats

import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlayerImpl

import codec.CodecInfo

import com.google.common.reflect.TypeResolver

import extractor.StreamMetadata

import java.io.ByteArrayOutputStream

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import player.PlayerEngine
import player.PlayerRenderer

import playback.AudioSettings
import playback.PlaybackError
import playback.PlaybackInfo
import playback.PlayerListener
import playback.PlayerMetadata
import playback.TrackFormat

import source.LoadData

import subtitle.CueCollector
import subtitle.TimedCues

import text.CueGroup

import textoutput.CuesOutput

@RunWith(RobolectricTestRunner::class)
class PlayerCallbacksTest {
    @Test
    fun convertGivesTheSampleIndexWithinTheStream() {
        val converter = MediaChannelHandler(StreamMetadata(44100, 100000L), 0)
        // 1500000 us is 1.5 s, and 1.5 × 44100 gives sample 66150.
        assertEquals(66150L, converter.convert(1500000L))
        // A negative time clamps to sample 0.
        assertEquals(0L, converter.convert(-1000L))
        // 10 s would be sample 441000, past the end, so it clamps to the last index, 100000 − 1.
        assertEquals(99999L, converter.convert(10000000L))
    }

    @Test
    fun cuesAreKeptAndWrittenFromTheSeekTime() {
        val output = ByteArrayOutputStream()
        val collector = CueCollector(output)
        // Kind 2 encodes each cue batch as a sample in the collector.
        val handler = MediaChannelHandler(collector, 2)
        handler.accept(TimedCues(listOf("Hello"), 1000L, 500L))
        // Samples that start before this seek time are kept but not written.
        collector.seekTimeUs = 5000L
        handler.accept(TimedCues(listOf("Skipped"), 2000L, 500L))
        handler.accept(TimedCues(listOf("Due"), 6000L, 500L))
        assertEquals(listOf(1000L, 2000L, 6000L), collector.samples.map { it.startTimeUs })
        // Each sample holds the JSON bytes of the cues and their duration.
        val first = JSONObject(String(collector.samples[0].data))
        assertEquals("Hello", first.getJSONArray("cues").getString(0))
        assertEquals(500L, first.getLong("durationUs"))
        // The output holds only the first and third samples; the first was written while no seek
        // time was set.
        assertArrayEquals(collector.samples[0].data + collector.samples[2].data, output.toByteArray())

        val received = ArrayList<TimedCues>()
        val cues = TimedCues(listOf("Direct"), 0L, 1L)
        // A CuesOutput handler passes the same TimedCues object straight through.
        MediaChannelHandler(
            object : CuesOutput {
                override fun onCues(cues: TimedCues) {
                    received.add(cues)
                }
            },
            0,
        ).accept(cues)
        assertEquals(listOf(cues), received)
    }

    @Test
    fun scoreNeedsAMatchingMimeTypeAndSupport() {
        val handler = MediaChannelHandler(TrackFormat("audio/eac3-joc", 6), 0)
        // Same MIME type, and 6 channels fit within 8: score 1.
        assertEquals(1, handler.score(CodecInfo("audio/eac3-joc", 8)))
        // eac3 is the alternative MIME type for eac3-joc, so this decoder matches too.
        assertEquals(1, handler.score(CodecInfo("audio/eac3", 6)))
        // The MIME type matches, but 6 channels exceed 2: score 0.
        assertEquals(0, handler.score(CodecInfo("audio/eac3", 2)))
        // ac3 matches neither MIME type: score 0.
        assertEquals(0, handler.score(CodecInfo("audio/ac3", 8)))
    }

    @Test
    fun renderersEndWithTheEnginesOwn() {
        val engine = PlayerEngine(RuntimeEnvironment.getApplication())
        val renderers = MediaChannelHandler(engine, 0).createRenderers(null, null, null, null, null)
        // Four default renderers come first, then the engine's own as the fifth.
        assertEquals(5, renderers.size)
        assertSame(engine, (renderers[4] as PlayerRenderer).engine)
    }

    @Test
    fun getAndApplyAnswerByKind() {
        val player = ExoPlayerImpl(PlayerMetadata())
        // Kind 5 gets the wrapped player; kind 6 gets the wrapped handler.
        assertSame(player, MediaChannelHandler(player, 5).get())
        val inner = MediaChannelHandler(null, 0)
        assertSame(inner, MediaChannelHandler(inner, 6).get())

        // Kind 1 applies as the identity.
        assertEquals("input", MediaChannelHandler(null, 1).apply("input"))
        val element = List::class.java.typeParameters[0]
        val resolver = TypeResolver().where(element, String::class.java)
        // A TypeResolver handler resolves List's type variable to the type bound to it, here
        // String.
        assertEquals(String::class.java, MediaChannelHandler(resolver, 0).apply(element))
    }

    @Test
    fun invokeNotifiesTheListener() {
        val events = ArrayList<Any>()
        val listener = object : PlayerListener {
            override fun onMetadataChanged(metadata: PlayerMetadata) {
                events.add(metadata)
            }

            override fun onAudioSettingsChanged(audioSettings: AudioSettings) {
                events.add(audioSettings)
            }

            override fun onCueGroup(cueGroup: CueGroup) {
                events.add(cueGroup)
            }

            override fun onPlaybackInfoChanged(playbackInfo: PlaybackInfo) {
                events.add(playbackInfo)
            }
        }
        val metadata = PlayerMetadata()
        val playerMetadata = PlayerMetadata()
        val audioSettings = AudioSettings()
        val cueGroup = CueGroup()
        val playbackInfo = PlaybackInfo()
        // Kinds 7 to 11 each call one listener method with the wrapped value.
        MediaChannelHandler(metadata, 7).invoke(listener)
        MediaChannelHandler(audioSettings, 8).invoke(listener)
        MediaChannelHandler(cueGroup, 9).invoke(listener)
        // A ComponentListener reports its player's metadata, so playerMetadata is the value
        // recorded here.
        MediaChannelHandler(ExoPlayerImpl.ComponentListener(ExoPlayerImpl(playerMetadata)), 10).invoke(listener)
        MediaChannelHandler(playbackInfo, 11).invoke(listener)
        assertEquals(listOf(metadata, audioSettings, cueGroup, playerMetadata, playbackInfo), events)
    }

    @Test
    fun invokeUpdatesThePlaybackStats() {
        val stats = PlaybackStats()
        stats.droppedCount = 1
        stats.skippedCount = 10
        // Kind 18 adds the counters: dropped 1 + 4 = 5, skipped 10 + 3 = 13.
        MediaChannelHandler(DecoderCounters(3, 4), 18).invoke(stats)
        assertEquals(5, stats.droppedCount)
        assertEquals(13, stats.skippedCount)
        val error = PlaybackError("decoder failed")
        // Kind 19 stores the error itself.
        MediaChannelHandler(error, 19).invoke(stats)
        assertSame(error, stats.playbackError)
        // The five-argument handler carries load data; invoking it copies the data type.
        MediaChannelHandler(null, null, LoadData(2), null, false).invoke(stats)
        assertEquals(2, stats.loadDataType)
    }
}
