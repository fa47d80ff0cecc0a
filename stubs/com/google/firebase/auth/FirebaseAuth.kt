// Stand-in for com.google.firebase.auth.FirebaseAuth, a sign-in service: it signs nobody in for
// real, its backend answers each sign-in with a completed task that carries the user.
package com.google.firebase.auth

import auth.AuthResultListener
import auth.FactorAssertion

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseAuth private constructor(@JvmField val app: FirebaseApp) {
    @JvmField var tenantId: String? = null

    @JvmField val backend = Backend()

    class Backend {
        fun zza(
            app: FirebaseApp,
            user: Any?,
            assertion: FactorAssertion,
            sessionId: String?,
            listener: AuthResultListener,
        ): Task<Any?> = Tasks.forResult(user)

        fun zza(
            app: FirebaseApp,
            user: Any?,
            assertion: FactorAssertion,
            sessionId: String?,
            tenantId: String?,
            listener: AuthResultListener,
        ): Task<Any?> = Tasks.forResult(user)
    }

    companion object {
        private val instances = HashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth(app) }
    }
}
