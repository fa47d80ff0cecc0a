/*
 * Empty class for a group of cues passed to player listeners.
 */
package text

class CueGroup
