// Stand-in for the argument checks of com.google.android.gms.common.internal.
package com.google.android.gms.common.internal

object F_2 {
    @JvmStatic
    fun <T> h(reference: T?): T = reference ?: throw NullPointerException("null reference")

    @JvmStatic
    fun d(string: String?): String {
        if (string.isNullOrEmpty()) {
            throw IllegalArgumentException("Given String is empty or null")
        }
        return string
    }
}
