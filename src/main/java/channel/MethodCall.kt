package channel

import bridge.BridgeReply

interface MessageHandler<T> {
    fun onMessage(message: T, reply: BridgeReply<T>?)
}

interface MessageReply<T> {
    fun reply(message: T)
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

interface MethodResult {
    fun success(result: Any?)

    fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

/**
 * A call from the Dart side: the method's name and its arguments.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * The value under [key] in the map of arguments; null without arguments.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
