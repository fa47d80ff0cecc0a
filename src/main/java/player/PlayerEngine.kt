package player

import android.content.Context

import androidx.media3.exoplayer.Renderer

class PlayerEngine(@JvmField val source: Context)

/**
 * The app's own renderer, after the default ones.
 */
class PlayerRenderer(@JvmField val engine: PlayerEngine) : Renderer()
