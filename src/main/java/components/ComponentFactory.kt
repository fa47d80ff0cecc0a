package components

import common.ComponentContainer

interface ComponentFactory<T> {
    fun create(container: ComponentContainer): T
}

/**
 * A component type under a qualifier, such as an Executor for background work.
 */
data class QualifiedKey(val qualifier: Class<*>, val type: Class<*>)
