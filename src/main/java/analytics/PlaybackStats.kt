package analytics

import playback.PlaybackError

class EventTime

/**
 * Running totals that the player's analytics listener updates.
 */
class PlaybackStats {
    var droppedCount = 0
    var skippedCount = 0
    var playbackError: PlaybackError? = null
    var loadDataType = 0
}
