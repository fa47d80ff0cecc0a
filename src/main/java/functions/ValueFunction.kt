/*
 * One-argument function and no-argument supplier contracts; the supplier accepts lambdas.
 */
package functions

interface ValueFunction<A, B> {
    fun apply(input: A): B
}

fun interface ValueSupplier<T> {
    fun get(): T
}
