/*
 * Reads and steers the phone's current media session on behalf of the handler built in onCreate.
 * onCreate must run first, since it sets the audio manager and builds that handler around this
 * activity. refreshMediaController picks the session. Until it finds one, getCurrentTrack and
 * getPlaybackPosition answer null, while seekTo and openMusicApp throw IllegalStateException.
 */
package net.performapp.mobile

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Bundle
import android.provider.Settings
import android.service.notification.NotificationListenerService

import app.media.MediaChannelHandler

/**
 * The app's start. Its music-control channel is answered by [methodChannelHandler] from the
 * phone's current media session.
 */
class MainActivity : Activity() {
    lateinit var audioManager: AudioManager
    /**
     * When the last media command went out; the tests set it to 0 so the next command is not held
     * back by the one-second spacing.
     */
    var lastCommandTime = 0L
    lateinit var methodChannelHandler: MediaChannelHandler
    private var mediaController: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        methodChannelHandler = MediaChannelHandler(this, 0)
    }

    private fun listenerComponent() = ComponentName(this, MediaNotificationListener::class.java)

    private fun currentController() = checkNotNull(mediaController) { "No active media session" }

    fun refreshMediaController() {
        val sessionManager = getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager
        // Takes the first active session, or null when none is active, and replaces any earlier
        // controller.
        mediaController = sessionManager.getActiveSessions(listenerComponent()).firstOrNull()
    }

    fun getCurrentTrack(): Map<String, Any?>? {
        // Missing text keys read as null and a missing duration as 0.
        val metadata = mediaController?.metadata ?: return null
        return mapOf(
            "title" to metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
            "artist" to metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
            "album" to metadata.getString(MediaMetadata.METADATA_KEY_ALBUM),
            "duration" to metadata.getLong(MediaMetadata.METADATA_KEY_DURATION),
        )
    }

    fun getPlaybackPosition(): Long? = mediaController?.playbackState?.position

    fun seekTo(position: Long) {
        currentController().transportControls.seekTo(position)
    }

    fun openMusicApp() {
        // Throws when the session's package has no launchable activity.
        val intent = checkNotNull(packageManager.getLaunchIntentForPackage(currentController().packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun hasNotificationPermission(): Boolean {
        val enabled = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        // The setting lists enabled listeners by flattened component name, package/class; a
        // missing setting counts as no permission.
        return enabled?.contains(listenerComponent().flattenToString()) == true
    }
}

/**
 * The notification listener whose access lets the app read the active media sessions.
 */
class MediaNotificationListener : NotificationListenerService()
