// Stand-in for the parts of androidx.media3.common.util that MediaChannelHandler calls.
package androidx.media3.common.util

interface Consumer<T> {
    fun accept(value: T)
}

class ListenerSet {
    interface Event<T> {
        fun invoke(listener: T)
    }
}

object Util {
    /**
     * [value] clamped to [min]..[max].
     */
    @JvmStatic
    fun constrainValue(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}
