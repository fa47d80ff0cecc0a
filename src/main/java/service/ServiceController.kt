/*
 * A consumer marker interface and a controller that only holds its context, persistence key,
 * consumers, publisher supplier and executor.
 */
package service

import android.content.Context

import functions.ValueSupplier

import java.util.concurrent.Executor

interface ServiceConsumer

class ServiceController(
    @JvmField val context: Context,
    @JvmField val persistenceKey: String,
    @JvmField val consumers: Set<ServiceConsumer>,
    @JvmField val publisherProvider: ValueSupplier<*>,
    @JvmField val executor: Executor,
)
