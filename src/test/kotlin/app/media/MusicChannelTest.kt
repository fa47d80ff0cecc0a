/*
 * Drives MainActivity's method-channel handler as the engine would and checks each answer against
 * a media session faked through Robolectric shadows. A test that needs a session calls
 * startSession and then tryGetMediaController, so the activity picks the session up before it is
 * asked for the track, position, seek or launch. The other tests cover the no-session case,
 * media-key throttling, notification-listener permission and key-event replies.
 */
package app.media

import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.provider.Settings
import android.view.KeyEvent

import channel.MethodCall
import channel.MethodResult

import keyevent.KeyEventResponder

import net.performapp.mobile.MainActivity

import java.lang.reflect.Proxy

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicChannelTest {
    /**
     * setup runs onCreate, so audioManager and methodChannelHandler are set before any call.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * -1 means no seek has reached the session yet.
     */
    private var seekedTo = -1L

    /** Calls the activity's channel handler as the engine would and answers its one result. */
    private fun call(method: String, arguments: Any? = null): Any? {
        val answers = ArrayList<Any?>()
        activity.methodChannelHandler.onMethodCall(
            MethodCall(method, arguments),
            object : MethodResult {
                override fun success(result: Any?) {
                    answers.add(result)
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    answers.add("error")
                }

                override fun notImplemented() {
                    answers.add("notImplemented")
                }
            },
        )
        // single fails the test unless the handler answered exactly once.
        return answers.single()
    }

    private fun startSession() {
        val controller = MediaController(activity, MediaSession(activity, "player").sessionToken)
        // The session's side of the controller, which records where it is asked to seek
        val binder = MediaController::class.java.getDeclaredField("mSessionBinder")
        binder.isAccessible = true
        // Every call on the session binder returns null; only seekTo is recorded, with its second
        // argument taken as the position.
        binder.set(
            controller,
            Proxy.newProxyInstance(binder.type.classLoader, arrayOf(binder.type)) { _, method, args ->
                if (method.name == "seekTo") seekedTo = args[1] as Long
                null
            },
        )
        // The app's own package, so openMusicApp launches MainActivity.
        shadowOf(controller).setPackageName("net.performapp.mobile")
        shadowOf(controller).setMetadata(
            MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 180000L).build(),
        )
        // Playing at position 42000, which getPlaybackPosition should report.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 42000L, 1f).build())
        // Registering the controller makes it the first active session that refreshMediaController
        // finds.
        shadowOf(activity.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager)
            .addController(controller)
    }

    @Test
    fun answersFromTheCurrentSession() {
        startSession()
        // Needed first: it fills the activity's controller from the active sessions.
        assertEquals(true, call("tryGetMediaController"))
        assertEquals(
            mapOf("title" to "Song", "artist" to "Band", "album" to "Album", "duration" to 180000L),
            call("getCurrentTrack"),
        )
        assertEquals(42000L, call("getPlaybackPosition"))
        assertEquals(true, call("seekTo", mapOf("position" to 7000L)))
        assertEquals(7000L, seekedTo)
        assertEquals(true, call("openMusicApp"))
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun withoutSessionAnswersNullOrError() {
        // Still true without a session; the controller just stays null.
        assertEquals(true, call("tryGetMediaController"))
        assertEquals(null, call("getCurrentTrack"))
        // seekTo and openMusicApp throw through currentController, and the handler answers that as
        // an error.
        assertEquals("error", call("seekTo", mapOf("position" to 1L)))
        assertEquals("error", call("openMusicApp"))
        // Unknown method names are answered as not implemented.
        assertEquals("notImplemented", call("shuffle"))
    }

    @Test
    fun seekToReadsNumberPositions() {
        startSession()
        call("tryGetMediaController")
        // A missing position seeks to 0.
        assertEquals(true, call("seekTo", emptyMap<String, Any>()))
        assertEquals(0L, seekedTo)
        // An Int position is widened to Long.
        assertEquals(true, call("seekTo", mapOf("position" to 5)))
        assertEquals(5L, seekedTo)
        // A position that is not a number is answered as an error.
        assertEquals("error", call("seekTo", mapOf("position" to "5")))
    }

    @Test
    fun mediaKeysAreDispatchedAtMostOncePerSecond() {
        // With music active, isPlaying answers true.
        shadowOf(activity.audioManager).setIsMusicActive(true)
        assertEquals(true, call("isPlaying"))
        val keyCodes = mapOf(
            "togglePlayPause" to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            "play" to KeyEvent.KEYCODE_MEDIA_PLAY,
            "pause" to KeyEvent.KEYCODE_MEDIA_PAUSE,
            "next" to KeyEvent.KEYCODE_MEDIA_NEXT,
            "previous" to KeyEvent.KEYCODE_MEDIA_PREVIOUS,
        )
        for ((method, keyCode) in keyCodes) {
            // Clearing the time of the last command lets each command past the one-second spacing.
            activity.lastCommandTime = 0L
            assertEquals(null, call(method))
            // Each command dispatches a key-down and then a key-up of its key code, and answers
            // null.
            val events = shadowOf(activity.audioManager).dispatchedMediaKeyEvents.takeLast(2)
            assertEquals(listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), events.map { it.action })
            assertEquals(listOf(keyCode, keyCode), events.map { it.keyCode })
        }
        // Within a second of the last command nothing is dispatched
        assertEquals(null, call("play"))
        // Five commands at two events each make 10; the throttled play added none.
        assertEquals(10, shadowOf(activity.audioManager).dispatchedMediaKeyEvents.size)
    }

    @Test
    fun notificationPermissionFollowsTheEnabledListeners() {
        assertEquals(false, call("checkNotificationPermission"))
        // Without permission, the request opens the notification-listener settings and answers
        // false.
        assertEquals(false, call("requestNotificationPermission"))
        assertEquals(
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
            shadowOf(activity.application).nextStartedActivity.action,
        )
        // The value is the flattened name of MediaNotificationListener, which
        // hasNotificationPermission looks for.
        Settings.Secure.putString(
            activity.contentResolver,
            "enabled_notification_listeners",
            "net.performapp.mobile/net.performapp.mobile.MediaNotificationListener",
        )
        assertEquals(true, call("checkNotificationPermission"))
        assertEquals(true, call("requestNotificationPermission"))
    }

    @Test
    fun keyEventReplyTellsTheResponder() {
        val told = ArrayList<Boolean>()
        val responder = object : KeyEventResponder {
            override fun onKeyEventHandled(handled: Boolean) {
                told.add(handled)
            }
        }
        // Replies sent to the outer handler reach the responder held by the inner one.
        val reply = MediaChannelHandler(MediaChannelHandler(responder, 0), 0)
        reply.reply(JSONObject("{\"handled\": true}"))
        reply.reply(null)
        reply.reply(JSONObject("{\"handled\": \"maybe\"}"))
        // Only a boolean true under handled counts as handled; a null reply or any other value
        // reports false.
        assertEquals(listOf(true, false, false), told)
    }
}
