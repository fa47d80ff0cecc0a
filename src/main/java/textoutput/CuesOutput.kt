/*
 * Receiver contract that takes timed cues.
 */
package textoutput

import subtitle.TimedCues

interface CuesOutput {
    fun onCues(cues: TimedCues)
}
