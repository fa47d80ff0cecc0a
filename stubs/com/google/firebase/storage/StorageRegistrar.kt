// Stand-in for com.google.firebase.storage's registrar.
package com.google.firebase.storage

import com.google.firebase.g_2

import common.ComponentContainer

class StorageComponent(@JvmField val app: g_2)

class StorageRegistrar {
    companion object {
        /**
         * The storage component of the container's app.
         */
        @JvmStatic
        fun a(registrar: StorageRegistrar, container: ComponentContainer): StorageComponent =
            StorageComponent(container.get(g_2::class.java)!!)
    }
}
