// Stand-in for com.google.firebase.storage's registrar.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp

import common.ComponentContainer

class StorageComponent(@JvmField val app: FirebaseApp)

class StorageRegistrar {
    companion object {
        /**
         * The storage component of the container's app.
         */
        @JvmStatic
        fun createComponent(registrar: StorageRegistrar, container: ComponentContainer): StorageComponent =
            StorageComponent(container.get(FirebaseApp::class.java)!!)
    }
}
