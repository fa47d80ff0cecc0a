/*
 * Checks the Firebase-facing callbacks of MediaChannelHandler: multi-factor sign-in through
 * registered resolvers and assertions, building storage and service components from a container,
 * and reuse of cached App Check tokens. Each test sends into a recording reply, so replies holds
 * every answer in order. The registry and the app registrations are shared static state, which the
 * init block fills again for each new test instance.
 */
package app.media

import appcheck.AppCheckToken
import appcheck.TokenProvider
import appcheck.TokenResult

import auth.FactorAssertion
import auth.TotpFactorAssertion

import authchannel.MultiFactorRegistry
import authchannel.PhoneFactorInput

import channel.MessageReply

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.internal.MultiFactorResolverImpl
import com.google.firebase.auth.internal.MultiFactorSession
import com.google.firebase.storage.StorageComponent
import com.google.firebase.storage.StorageRegistrar

import common.ComponentContainer

import components.QualifiedKey

import java.util.concurrent.Executor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import publisher.AgentPublisher

import service.ServiceConsumer
import service.ServiceController

/**
 * Qualifier used to key the background executor in the container.
 */
annotation class Background

@RunWith(RobolectricTestRunner::class)
class FirebaseCallbacksTest {
    private val replies = ArrayList<Any?>()
    private val reply = object : MessageReply<Any?> {
        override fun reply(message: Any?) {
            replies.add(message)
        }
    }

    init {
        FirebaseAuth.getInstance(FirebaseApp("app", "1:42")).tenantId = "tenant"
        MultiFactorRegistry.resolvers["resolver"] =
            MultiFactorResolverImpl(MultiFactorSession("session"), "app", "user")
    }

    /**
     * The message lists the resolver id, then an optional phone input, then an optional assertion
     * id.
     */
    private fun resolve(phoneInput: PhoneFactorInput?, assertionId: String?) =
        MediaChannelHandler(null, 0).onMessage(arrayListOf("resolver", phoneInput, assertionId), reply)

    @Test
    fun phoneInputSignsTheUserIn() {
        resolve(PhoneFactorInput("verification", "123456"), null)
        // One answer: a list holding only the resolver's user.
        assertEquals(listOf(listOf("user")), replies)
    }

    @Test
    fun registeredAssertionsSignInOnlyWhenTotp() {
        MultiFactorRegistry.assertions["totp"] = TotpFactorAssertion()
        resolve(null, "totp")
        assertEquals(listOf(listOf("user")), replies)

        MultiFactorRegistry.assertions["other"] = FactorAssertion()
        // An assertion that is not TOTP throws IllegalArgumentException out of onMessage instead
        // of answering.
        val thrown = runCatching { resolve(null, "other") }.exceptionOrNull()
        assertEquals(IllegalArgumentException::class.java, thrown!!.javaClass)
    }

    @Test
    fun unknownResolverAnswersAnError() {
        MediaChannelHandler(null, 0).onMessage(arrayListOf("missing", null, null), reply)
        // The error reply carries the exception's simple class name, its message and a null cause,
        // in the order ErrorReply.wrapError uses.
        assertEquals(listOf(listOf("Exception", "Resolver not found", null)), replies)
    }

    @Test
    fun createBuildsStorageAndServiceComponents() {
        val app = FirebaseApp("components", "1:7")
        val context = RuntimeEnvironment.getApplication()
        val consumer = object : ServiceConsumer {}
        val publisher = object : AgentPublisher {}
        val executor = Executor { it.run() }
        val key = QualifiedKey(Background::class.java, Executor::class.java)
        val container = ComponentContainer(listOf(context, app, consumer, publisher), mapOf(key to executor))
        // Kind 15 builds the storage component for the app found in the container.
        val storage = MediaChannelHandler(StorageRegistrar(), 15).create(container) as StorageComponent
        assertSame(app, storage.app)

        val controller = MediaChannelHandler(key, 0).create(container) as ServiceController
        assertSame(context, controller.context)
        // FirebaseApp.persistenceKey joins the app name and id with a plus sign.
        assertEquals("components+1:7", controller.persistenceKey)
        assertEquals(setOf(consumer), controller.consumers)
        assertSame(publisher, controller.publisherProvider.get())
        // The executor comes from the qualified map under the Background key, not from the plain
        // components.
        assertSame(executor, controller.executor)
    }

    @Test
    fun appCheckReusesOnlyTokensValidForFiveMoreMinutes() {
        val provider = TokenProvider()
        val handler = MediaChannelHandler(provider, 0)
        // Runs the handler as a continuation of a completed task and reads its TokenResult.
        val answer = { (handler.then(Tasks.forResult(null)) as Task<*>).result as TokenResult }
        assertEquals("No AppCheckProvider installed.", answer().error!!.message)

        provider.cachedToken = AppCheckToken("fresh", System.currentTimeMillis(), 600000L)
        // 600000 ms of remaining life is ten minutes, more than the five required, so the cached
        // token is reused.
        assertEquals("fresh", answer().token)
        assertNull(answer().error)

        provider.cachedToken = AppCheckToken("expiring", System.currentTimeMillis(), 200000L)
        // 200000 ms is under five minutes (300000 ms), so the token is not reused and the error
        // comes back.
        assertEquals("No AppCheckProvider installed.", answer().error!!.message)
    }
}
