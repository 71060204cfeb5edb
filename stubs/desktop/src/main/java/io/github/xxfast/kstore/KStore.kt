/*
 * Stand-in for the KStore library (io.github.xxfast:kstore), which no registry here serves: a
 * value of T kept in memory and written through to a JSON file. Members the clients call only.
 */
package io.github.xxfast.kstore

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KStore<T : Any>(
    private val default: T?,
    private val read: suspend () -> T?,
    private val write: suspend (T?) -> Unit,
) {
    private val lock = Mutex()
    private var cache: T? = null
    private var loaded = false

    private suspend fun current(): T? {
        if (!loaded) {
            cache = read() ?: default
            loaded = true
        }
        return cache
    }

    suspend fun get(): T? = lock.withLock { current() }

    suspend fun set(value: T?) = lock.withLock {
        write(value)
        cache = value
        loaded = true
    }

    suspend fun update(operation: (T?) -> T?) = lock.withLock {
        val value = operation(current())
        write(value)
        cache = value
    }

    /** Deletes the stored value; the next read gives the default again. */
    suspend fun reset() = lock.withLock {
        write(null)
        cache = null
        loaded = false
    }
}
