// Stand-in for a helper that was compiled into com.google.common.reflect.
package com.google.common.reflect

object v_2 {
    /**
     * The error reply list: class name, message and details.
     */
    @JvmStatic
    fun Q(error: Throwable): ArrayList<Any?> = arrayListOf(error.javaClass.simpleName, error.message, error.cause?.toString())
}
