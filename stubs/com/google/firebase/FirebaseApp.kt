// Stand-in for com.google.firebase's app.
package com.google.firebase

/**
 * An app, registered under its name when it is made.
 */
class FirebaseApp(@JvmField val name: String, private val appId: String) {
    init {
        apps[name] = this
    }

    /**
     * The key under which the app's data persists.
     */
    val persistenceKey: String
        get() = "$name+$appId"

    companion object {
        private val apps = HashMap<String, FirebaseApp>()

        @JvmStatic
        fun getInstance(name: String): FirebaseApp =
            apps[name] ?: throw IllegalStateException("FirebaseApp $name doesn't exist")
    }
}
