// Stand-in for two helpers that were compiled into com.google.common.reflect; C_2 hands on to
// Guava's TypeResolver.
package com.google.common.reflect

import java.lang.reflect.Type

class C_2(private val resolver: TypeResolver) {
    fun b(type: Type): Type = resolver.resolveType(type)
}

object v_2 {
    /**
     * The error reply list: class name, message and details.
     */
    @JvmStatic
    fun Q(error: Throwable): ArrayList<Any?> = arrayListOf(error.javaClass.simpleName, error.message, error.cause?.toString())
}
