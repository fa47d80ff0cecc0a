// Stand-in for com.google.firebase's app.
package com.google.firebase

/**
 * An app, registered under its name when it is made.
 */
class g_2(@JvmField val name: String, private val appId: String) {
    init {
        apps[name] = this
    }

    /**
     * The key under which the app's data persists.
     */
    fun f(): String = "$name+$appId"

    companion object {
        private val apps = HashMap<String, g_2>()

        @JvmStatic
        fun e(name: String): g_2 = apps[name] ?: throw IllegalStateException("FirebaseApp $name doesn't exist")
    }
}
