// Stand-in for the multi-factor resolver of com.google.firebase.auth.internal.
package com.google.firebase.auth.internal

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class MultiFactorSession(@JvmField val b: String?)

/**
 * A multi-factor resolver: [b] its session, [c] the app's name, [e] the user.
 */
class j_2(@JvmField val b: MultiFactorSession, @JvmField val c: String, @JvmField val e: Any?)

/**
 * Runs after the sign-in of [resolver] and hands its task on.
 */
class t_2(@JvmField val resolver: j_2, @JvmField val kind: Int) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = task
}
