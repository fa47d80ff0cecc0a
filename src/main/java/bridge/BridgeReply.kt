package bridge

/**
 * The reply of a message channel; the same type as [channel.MessageReply].
 */
typealias BridgeReply<T> = channel.MessageReply<T>
