// Stand-in for com.google.firebase.auth.FirebaseAuth, a sign-in service: it signs nobody in for
// real, its backend answers each sign-in with a completed task that carries the user.
package com.google.firebase.auth

import auth.AuthResultListener
import auth.FactorAssertion

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.g_2

class FirebaseAuth private constructor(@JvmField val a: g_2) {
    // The tenant id
    @JvmField var k: String? = null

    @JvmField val e = Backend()

    class Backend {
        fun zza(
            app: g_2,
            user: Any?,
            assertion: FactorAssertion,
            sessionId: String?,
            listener: AuthResultListener,
        ): Task<Any?> = Tasks.forResult(user)

        fun zza(
            app: g_2,
            user: Any?,
            assertion: FactorAssertion,
            sessionId: String?,
            tenantId: String?,
            listener: AuthResultListener,
        ): Task<Any?> = Tasks.forResult(user)
    }

    companion object {
        private val instances = HashMap<g_2, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: g_2): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth(app) }
    }
}
