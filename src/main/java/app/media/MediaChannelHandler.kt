/*
 * Implements many callback interfaces in one class: the integer kind picks which behaviour a
 * shared entry point runs, and target holds the object that behaviour acts on. The media callbacks
 * convert times to sample indexes, route decoded cues, score codecs, build renderer arrays and
 * push player or playback-stats updates to listeners. Other entry points complete a multi-factor
 * sign-in from a channel message, build components from a container, drive the main activity's
 * media controls from method calls, unpack key-event replies and return an app-check token.
 * Methods cast target and their arguments to the types their branch expects, so a handler built
 * with a mismatched target or kind fails with a ClassCastException when that branch runs.
 */
package app.media

import analytics.EventTime
import analytics.PlaybackStats

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent

import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory

import auth.AuthResultListener
import auth.FactorAssertion
import auth.PhoneCredential
import auth.PhoneFactorAssertion
import auth.TotpFactorAssertion

import appcheck.TokenProvider
import appcheck.TokenResult

import authchannel.CompletionForwarder
import authchannel.ErrorReply
import authchannel.MultiFactorRegistry
import authchannel.PhoneFactorInput
import authchannel.ReplyCollector

import bridge.BridgeReply

import channel.MessageHandler
import channel.MessageReply
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult

import codec.CodecInfo
import codec.CodecUtil
import codec.ScoreProvider

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.reflect.TypeResolver
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.MultiFactorResolverImpl
import com.google.firebase.auth.internal.SignInContinuation
import com.google.firebase.storage.StorageRegistrar

import common.ComponentContainer
import common.RenderersAdapter

import components.ComponentFactory
import components.QualifiedKey

import cuecodec.CueEncoder

import extractor.StreamMetadata
import extractor.TimestampConverter

import functions.ValueFunction
import functions.ValueSupplier

import java.io.IOException
import java.lang.reflect.Type
import java.util.Arrays
import java.util.concurrent.Executor

import keyevent.KeyEventResponder

import net.performapp.mobile.MainActivity

import org.json.JSONException
import org.json.JSONObject

import player.PlayerEngine
import player.PlayerRenderer

import playback.AudioSettings
import playback.PlaybackError
import playback.PlaybackInfo
import playback.PlayerListener
import playback.PlayerMetadata
import playback.TrackFormat

import publisher.AgentPublisher

import service.ServiceConsumer
import service.ServiceController

import source.LoadData
import source.LoadEventInfo

import subtitle.CueCollector
import subtitle.CueSample
import subtitle.TimedCues

import text.CueGroup

import textoutput.CuesOutput

/**
 * Multi-purpose callback; [kind] selects which behaviour a shared entry point runs and
 * [target] holds the object that behaviour works on.
 */
class MediaChannelHandler(@JvmField val target: Any?, @JvmField val kind: Int) :
    TimestampConverter,
    ValueFunction<Any?, Any?>,
    Consumer<Any?>,
    RenderersFactory,
    ValueSupplier<Any?>,
    ListenerSet.Event<Any?>,
    ComponentFactory<Any?>,
    MethodCallHandler,
    MessageHandler<Any?>,
    Continuation<Any?, Any?>,
    ScoreProvider<Any?>,
    MessageReply<Any?> {

    constructor(eventTime: EventTime?, target: Any?, kind: Int) : this(target, kind)

    /**
     * Stores loadData as target with kind 20. No branch of invoke matches 20, so invoke falls
     * through to its final branch, which copies the load's data type into a PlaybackStats
     * listener.
     */
    constructor(
        eventTime: EventTime?,
        loadEventInfo: LoadEventInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean,
    ) : this(loadData, 20)

    /**
     * Worked example with sampleRate 44100: 500000 µs gives 500000 * 44100 / 1000000 = 22050.
     * Multiplying before dividing keeps sub-second precision. A time past the end is clamped to
     * totalSamples - 1, and a negative time is clamped to 0.
     */
    override fun convert(timeUs: Long): Long {
        val metadata = target as StreamMetadata
        // Converts the time to a sample index, clamped to the stream's sample range
        return Util.constrainValue(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    /**
     * Kind 2 stores each cue group in a CueCollector, encoded together with its duration. It
     * writes the group out only when no seek time is set or the group starts at or after that seek
     * time. Every other kind hands the cues straight to the CuesOutput held in target.
     */
    override fun accept(value: Any?) {
        val cues = value as TimedCues
        when (kind) {
            2 -> {
                val collector = target as CueCollector
                val sample = CueSample(cues.startTimeUs, CueEncoder.encode(cues.cues, cues.durationUs))
                // The sample is added to samples before the seek check runs. Groups that start
                // before the seek point are therefore kept in the list even though they are not
                // written.
                collector.samples.add(sample)
                val seekTimeUs = collector.seekTimeUs
                // -9223372036854775807L means no seek time is set
                if (seekTimeUs == -9223372036854775807L || cues.startTimeUs >= seekTimeUs) {
                    collector.writeSample(sample)
                }
            }

            else -> (target as CuesOutput).onCues(cues)
        }
    }

    /**
     * Kind 1 returns its input unchanged. Any other kind resolves the input, which must be a
     * java.lang.reflect.Type, through the TypeResolver held in target.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            1 -> {
                return input
            }

            else -> {
                return (target as TypeResolver).resolveType(input as Type)
            }
        }
    }

    /**
     * Returns 1 when both of these hold: the codec's MIME type equals the format's sample MIME
     * type or the alternative type CodecUtil gives for the format, and the codec reports that it
     * supports the format when called with false. Otherwise it returns 0, so a codec whose type
     * matches but that rejects the format still scores 0.
     */
    override fun score(item: Any?): Int {
        val codecInfo = item as CodecInfo
        val format = target as TrackFormat
        val sampleMimeType = format.sampleMimeType
        val mimeType = codecInfo.mimeType
        val mimeMatches = mimeType == sampleMimeType || mimeType == CodecUtil.alternativeMimeType(format)
        return if (mimeMatches && codecInfo.isFormatSupported(format, false)) 1 else 0
    }

    /**
     * Expects a three-item list: a resolver id, an optional phone input and an assertion id. Every
     * outcome goes back through a ReplyCollector. A missing resolver is sent as a wrapped error;
     * otherwise the second factor is built and the sign-in task's completion is forwarded.
     */
    override fun onMessage(message: Any?, reply: BridgeReply<Any?>?) {
        val results = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val resolverId = args[0] as String?
        val phoneInput = args[1] as PhoneFactorInput?
        val assertionId = args[2] as String?
        val collector = ReplyCollector(results, reply, 29)
        // Resolvers are looked up by id in a shared registry map, so the id sent in the message
        // must already be a key there.
        val resolver = MultiFactorRegistry.resolvers[resolverId]
        if (resolver == null) {
            collector.send(ErrorReply.wrapError(Exception("Resolver not found")))
        } else {
            // A phone input takes priority: its verification id and code build a phone credential.
            // Without a phone input, the assertion id is looked up in the stored assertions map,
            // and that lookup can yield null.
            val assertion: FactorAssertion?
            if (phoneInput != null) {
                val credential = PhoneCredential.of(phoneInput.verificationId, phoneInput.verificationCode)
                assertion = PhoneFactorAssertion(credential)
            } else {
                assertion = MultiFactorRegistry.assertions[assertionId]
            }
            // The auth instance is chosen by the app name stored with the resolver, not by the
            // default app.
            val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(resolver.appName))
            // A null assertion throws NullPointerException here, for example when an unknown
            // assertion id arrives with no phone input. The session check below behaves the same
            // way for a null session.
            Preconditions.checkNotNull(assertion)
            val session = resolver.session
            Preconditions.checkNotNull(session)
            val user = resolver.user
            // Phone and TOTP assertions take separate backend calls. Both require a non-empty
            // session id and report through an AuthResultListener bound to this auth instance. Any
            // other assertion type throws IllegalArgumentException.
            val task = if (assertion is PhoneFactorAssertion) {
                val sessionId = session.id
                Preconditions.checkNotEmpty(sessionId)
                val listener = AuthResultListener(auth)
                auth.backend.zza(auth.app, user, assertion, sessionId, listener)
            } else {
                if (assertion !is TotpFactorAssertion) {
                    throw IllegalArgumentException(
                        "multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion.",
                    )
                }
                val sessionId = session.id
                Preconditions.checkNotEmpty(sessionId)
                val listener = AuthResultListener(auth)
                // Only this path also passes auth.tenantId to the call.
                auth.backend.zza(auth.app, user, assertion, sessionId, auth.tenantId, listener)
            }
            // The backend task is chained through a continuation that receives the resolver. Its
            // completion, whether success or failure, is handed to collector through a
            // CompletionForwarder.
            task.continueWithTask(SignInContinuation(resolver, 2))
                .addOnCompleteListener(CompletionForwarder(collector, 20))
        }
    }

    /**
     * Kind 15 delegates to the StorageRegistrar held in target. Any other kind builds a
     * ServiceController from five inputs: the container's Context, the FirebaseApp's persistence
     * key, the set of ServiceConsumer components, an AgentPublisher provider, and an Executor
     * looked up by the QualifiedKey held in target.
     */
    override fun create(container: ComponentContainer): Any? {
        when (kind) {
            15 -> {
                return StorageRegistrar.createComponent(target as StorageRegistrar, container)
            }

            else -> {
                return ServiceController(
                    container.get(Context::class.java) as Context,
                    (container.get(FirebaseApp::class.java) as FirebaseApp).persistenceKey,
                    container.getSet(ServiceConsumer::class.java),
                    container.getProvider(AgentPublisher::class.java),
                    container.getQualified(target as QualifiedKey) as Executor,
                )
            }
        }
    }

    /**
     * Builds the default renderers from the engine's source, passing on the handler and listeners
     * unchanged. It then returns a copy of that array with one extra slot for a renderer bound to
     * the same engine.
     */
    override fun createRenderers(
        handler: Handler?,
        videoListener: ExoPlayerImpl.ComponentListener?,
        audioListener: ExoPlayerImpl.ComponentListener?,
        textListener: ExoPlayerImpl.ComponentListener?,
        metadataListener: ExoPlayerImpl.ComponentListener?,
    ): Array<Renderer> {
        val engine = target as PlayerEngine
        val renderers = RenderersAdapter(engine.source, 16)
            .createRenderers(handler, videoListener, audioListener, textListener, metadataListener)
        // Appends the app's own renderer after the default ones
        val allRenderers = Arrays.copyOf(renderers, renderers.size + 1)
        // renderers.size is the index of the new last slot. Example: with four default renderers,
        // the result has five elements and the custom renderer sits at index 4.
        allRenderers[renderers.size] = PlayerRenderer(engine)
        return allRenderers
    }

    /**
     * Kind 5 returns the ExoPlayerImpl held in target. Every other kind returns target as a
     * MediaChannelHandler, so any other target type fails the cast.
     */
    override fun get(): Any? {
        when (kind) {
            5 -> {
                return target as ExoPlayerImpl
            }

            else -> {
                return target as MediaChannelHandler
            }
        }
    }

    /**
     * Applies one event to one listener. Kinds 7 to 11 call a PlayerListener with the data carried
     * in target. Kinds 18 and 19, and every unlisted kind, update PlaybackStats fields instead.
     * Kind 10 reads the player's media metadata when the event runs rather than when the handler
     * was built.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            7 -> (listener as PlayerListener).onMetadataChanged(target as PlayerMetadata)

            8 -> (listener as PlayerListener).onAudioSettingsChanged(target as AudioSettings)

            9 -> (listener as PlayerListener).onCueGroup(target as CueGroup)

            10 -> (listener as PlayerListener)
                .onMetadataChanged((target as ExoPlayerImpl.ComponentListener).player.mediaMetadata)

            11 -> (listener as PlayerListener).onPlaybackInfoChanged(target as PlaybackInfo)

            18 -> {
                val stats = listener as PlaybackStats
                val counters = target as DecoderCounters
                // Counts accumulate: each call adds the dropped and skipped buffer counts from
                // target to the listener's running totals, and never resets them.
                stats.droppedCount += counters.droppedBufferCount
                stats.skippedCount += counters.skippedOutputBufferCount
            }

            19 -> (listener as PlaybackStats).playbackError = target as PlaybackError

            else -> (listener as PlaybackStats).loadDataType = (target as LoadData).dataType
        }
    }

    /**
     * Dispatches on the method name. Each known method runs in its own try block, so any exception
     * becomes result.error with three arguments in this order: the exception message, the string
     * ERROR, and a fixed description. Unknown names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val activity = target as MainActivity
        Log.d("MusicDebug", "Ricevuta chiamata metodo: ${call.method}")
        when (call.method) {
            "tryGetMediaController" -> {
                try {
                    activity.refreshMediaController()
                    result.success(true)
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nell'aggiornamento del controller",
                    )
                }
            }

            "getCurrentTrack" -> {
                try {
                    val trackInfo = activity.getCurrentTrack()
                    result.success(trackInfo)
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nel recupero delle informazioni sulla traccia",
                    )
                }
            }

            "getPlaybackPosition" -> {
                try {
                    val position = activity.getPlaybackPosition()
                    result.success(position)
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nel recupero della posizione di riproduzione",
                    )
                }
            }

            "isPlaying" -> {
                try {
                    // Reports whether any music is active on the activity's AudioManager, rather
                    // than asking the media controller.
                    val isPlaying = activity.audioManager.isMusicActive
                    result.success(isPlaying)
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nel controllo dello stato di riproduzione",
                    )
                }
            }

            "seekTo" -> {
                try {
                    // A missing position seeks to 0. A value that is not a number fails the cast and
                    // is reported by the catch below.
                    val position = (call.argument<Any>("position") as Number?)?.toLong()
                    activity.seekTo(position ?: 0L)
                    result.success(true)
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nel seek della posizione")
                }
            }

            "openMusicApp" -> {
                try {
                    activity.openMusicApp()
                    result.success(true)
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nell'apertura dell'app musicale",
                    )
                }
            }

            "checkNotificationPermission" -> {
                try {
                    val hasPermission = activity.hasNotificationPermission()
                    result.success(hasPermission)
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nel controllo permessi")
                }
            }

            "requestNotificationPermission" -> {
                try {
                    // Without permission, this opens the notification listener settings in a new
                    // task and answers false at once. The result does not wait for the user's
                    // choice, so the caller learns the outcome only by asking again.
                    if (!activity.hasNotificationPermission()) {
                        val intent =
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                        Log.d("MusicDebug", "Aperte impostazioni NotificationListener")
                        result.success(false)
                    } else {
                        // Already granted, so no settings screen is opened.
                        result.success(true)
                    }
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nella richiesta permessi")
                }
            }

            "togglePlayPause" -> {
                try {
                    // Commands arriving within a second of the previous one are ignored
                    if (System.currentTimeMillis() - activity.lastCommandTime < 1000L) {
                        result.success(null)
                    } else {
                        // The timestamp is stored before the keys are sent. lastCommandTime is
                        // shared by togglePlayPause, play, pause, next and previous, so any one of
                        // them blocks all the others for a second. Example: play at t=0 followed
                        // by next at t=600 ms returns success(null) without sending NEXT.
                        activity.lastCommandTime = System.currentTimeMillis()
                        val downEvent =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                        // A full key press is sent as a down event followed by an up event for the
                        // same key code.
                        activity.audioManager.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                        activity.audioManager.dispatchMediaKeyEvent(upEvent)
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error(
                        e.message,
                        "ERROR",
                        "Errore nell'invio del comando PLAY/PAUSE",
                    )
                }
            }

            "play" -> {
                try {
                    // Uses the same one-second gate as togglePlayPause, so a throttled call still
                    // reports success.
                    if (System.currentTimeMillis() - activity.lastCommandTime < 1000L) {
                        result.success(null)
                    } else {
                        activity.lastCommandTime = System.currentTimeMillis()
                        val downEvent =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
                        // Sends the down/up pair for KEYCODE_MEDIA_PLAY.
                        activity.audioManager.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)
                        activity.audioManager.dispatchMediaKeyEvent(upEvent)
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nell'invio del comando PLAY")
                }
            }

            "pause" -> {
                try {
                    // Uses the same shared gate, so this pause is skipped if any media command ran
                    // less than a second ago.
                    if (System.currentTimeMillis() - activity.lastCommandTime < 1000L) {
                        result.success(null)
                    } else {
                        activity.lastCommandTime = System.currentTimeMillis()
                        val downEvent =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
                        // Sends the down/up pair for KEYCODE_MEDIA_PAUSE.
                        activity.audioManager.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)
                        activity.audioManager.dispatchMediaKeyEvent(upEvent)
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nell'invio del comando PAUSE")
                }
            }

            "next" -> {
                try {
                    // Uses the same shared one-second gate as the other media commands.
                    if (System.currentTimeMillis() - activity.lastCommandTime < 1000L) {
                        result.success(null)
                    } else {
                        activity.lastCommandTime = System.currentTimeMillis()
                        val downEvent =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
                        // Sends the down/up pair for KEYCODE_MEDIA_NEXT.
                        activity.audioManager.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)
                        activity.audioManager.dispatchMediaKeyEvent(upEvent)
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nell'invio del comando NEXT")
                }
            }

            "previous" -> {
                try {
                    // Uses the same shared one-second gate as the other media commands.
                    if (System.currentTimeMillis() - activity.lastCommandTime < 1000L) {
                        result.success(null)
                    } else {
                        activity.lastCommandTime = System.currentTimeMillis()
                        val downEvent =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                        // Sends the down/up pair for KEYCODE_MEDIA_PREVIOUS.
                        activity.audioManager.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                        activity.audioManager.dispatchMediaKeyEvent(upEvent)
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error(e.message, "ERROR", "Errore nell'invio del comando PREVIOUS")
                }
            }

            else -> {
                // Any method name not listed above is reported as not implemented rather than as
                // an error.
                result.notImplemented()
            }
        }
    }

    /**
     * Reads the handled flag from a JSON reply. A null message, or JSON without a boolean handled
     * value, counts as not handled; a JSONException is only logged. The result goes to the
     * KeyEventResponder reached through target, which must itself be a MediaChannelHandler
     * wrapping that responder.
     */
    override fun reply(message: Any?) {
        var handled = false
        if (message != null) {
            try {
                handled = (message as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        ((target as MediaChannelHandler).target as KeyEventResponder).onKeyEventHandled(handled)
    }

    /**
     * Ignores the incoming task's result and always returns an already-completed task. A cached
     * token with more than five minutes left is reused. Example: a token received at 1000000 ms
     * with a 3600000 ms lifetime expires at 4600000 and is reused while the current time is below
     * 4300000.
     */
    override fun then(task: Task<Any?>): Any? {
        val provider = target as TokenProvider
        val cachedToken = provider.cachedToken
        if (cachedToken != null) {
            val expiresAt = cachedToken.receivedAtMillis + cachedToken.expiresInMillis
            // Reuses the cached token while it stays valid for more than five minutes
            if (expiresAt - System.currentTimeMillis() > 300000L) {
                return Tasks.forResult(TokenResult.fromToken(provider.cachedToken))
            }
        }
        // When no token is cached, or the cached one is near expiry, the result pairs a fixed
        // token string with this exception instead of failing the task.
        val error = FirebaseException("No AppCheckProvider installed.")
        return Tasks.forResult(TokenResult("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", error))
    }
}
