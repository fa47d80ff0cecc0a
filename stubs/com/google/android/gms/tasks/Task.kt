// Stand-in for com.google.android.gms.tasks: tasks that are complete when they are made.
package com.google.android.gms.tasks

fun interface Continuation<T, R> {
    fun then(task: Task<T>): R
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

/**
 * A completed task: a result, or the exception that it failed with.
 */
class Task<T>(val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    fun <R> continueWithTask(continuation: Continuation<T, Task<R>>): Task<R> =
        try {
            continuation.then(this)
        } catch (e: Exception) {
            Task(null, e)
        }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

object Tasks {
    @JvmStatic
    fun <T> forResult(value: T): Task<T> = Task(value, null)
}
