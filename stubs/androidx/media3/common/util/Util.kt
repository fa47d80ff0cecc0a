// Stand-in for the parts of androidx.media3.common.util that MediaChannelHandler calls.
package androidx.media3.common.util

interface c_2<T> {
    fun accept(value: T)
}

interface h_2<T> {
    fun invoke(listener: T)
}

object u_2 {
    /**
     * [value] clamped to [min]..[max].
     */
    @JvmStatic
    fun k(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}
