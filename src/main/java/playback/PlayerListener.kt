/*
 * Player event types and a listener whose four callbacks default to doing nothing, so an
 * implementer overrides only the events it needs.
 */
package playback

import text.CueGroup

class AudioSettings

class PlaybackInfo

class PlayerMetadata

class PlaybackError(message: String?) : Exception(message)

interface PlayerListener {
    fun onMetadataChanged(metadata: PlayerMetadata) {}

    fun onAudioSettingsChanged(audioSettings: AudioSettings) {}

    fun onCueGroup(cueGroup: CueGroup) {}

    fun onPlaybackInfoChanged(playbackInfo: PlaybackInfo) {}
}

class TrackFormat(@JvmField val sampleMimeType: String?, @JvmField val channelCount: Int)
