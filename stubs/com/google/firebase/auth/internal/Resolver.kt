// Stand-in for the multi-factor resolver of com.google.firebase.auth.internal.
package com.google.firebase.auth.internal

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class MultiFactorSession(@JvmField val id: String?)

/**
 * A multi-factor resolver: its session, the app's name and the user.
 */
class MultiFactorResolverImpl(
    @JvmField val session: MultiFactorSession,
    @JvmField val appName: String,
    @JvmField val user: Any?,
)

/**
 * Runs after the sign-in of [resolver] and hands its task on.
 */
class SignInContinuation(@JvmField val resolver: MultiFactorResolverImpl, @JvmField val kind: Int) :
    Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = task
}
