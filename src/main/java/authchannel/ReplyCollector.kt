package authchannel

import auth.FactorAssertion

import bridge.BridgeReply

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.internal.MultiFactorResolverImpl

/**
 * The resolvers and assertions that the Dart side refers to by id.
 */
object MultiFactorRegistry {
    @JvmField val resolvers = HashMap<String?, MultiFactorResolverImpl>()
    @JvmField val assertions = HashMap<String?, FactorAssertion>()
}

/**
 * The error reply list: class name, message and details.
 */
object ErrorReply {
    @JvmStatic
    fun wrapError(error: Throwable): ArrayList<Any?> =
        arrayListOf(error.javaClass.simpleName, error.message, error.cause?.toString())
}

class PhoneFactorInput(@JvmField val verificationId: String, @JvmField val verificationCode: String)

/**
 * Answers the reply once; a success is put first in [results], which is then the answer.
 */
class ReplyCollector(
    @JvmField val results: ArrayList<Any?>,
    @JvmField val reply: BridgeReply<Any?>?,
    @JvmField val kind: Int,
) {
    fun send(value: Any?) {
        reply?.reply(value)
    }

    fun success(value: Any?) {
        results.add(0, value)
        send(results)
    }
}

/**
 * Forwards a completed task to the collector: its result on success, its error list on failure.
 */
class CompletionForwarder(@JvmField val collector: ReplyCollector, @JvmField val kind: Int) :
    OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            collector.success(task.result)
        } else {
            collector.send(ErrorReply.wrapError(task.exception!!))
        }
    }
}
