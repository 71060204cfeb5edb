/*
 * Defines a per-POS cache contract keyed by POS id, backed by FallbackCache, which wraps an aedile
 * Cache and fills misses from supplied loaders. Single-key reads check the cache first and store
 * what a loader returns on a miss. Bulk reads fall back to loading everything when the cache is
 * empty. Implementers supply the cache and posCacheInit.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.aedile.core.Cache
import java.util.UUID

interface PosCache<T> {
    val posCache: FallbackCache<UUID, T>

    fun posCacheInvalidate(posId: UUID) {
        posCache.invalidate(posId)
    }

    suspend fun posCacheInit()


    class FallbackCache<K: Any, V: Any>(
        private val cache: com.sksamuel.aedile.core.Cache<K, V>,
        private val loadByKey: suspend (K) -> V?,
        private val loadAll: suspend () -> Map<K, V>?,
    ) {
        @JvmName("getOrNull")
        suspend fun getOrNull(key: K, compute: suspend (K) -> V? = loadByKey): V? {
            val cached = cache.getIfPresent(key)
            return if (cached != null) {
                cached
            } else {
                // A null from the loader is not stored, so the next call for the same key runs the
                // loader again.
                val value = compute(key)
                if (value != null) {
                    cache.put(key, value)
                    value
                } else {
                    null
                }
            }
        }

        suspend fun get(key: K, compute: suspend (K) -> V): V {
            val cached = cache.getIfPresent(key)
            return if (cached != null) {
                cached
            } else {
                // compute's result is non-null by type, so a miss here always leaves the key
                // cached.
                compute(key).also {
                    cache.put(key, it)
                }
            }
        }

        fun set(key: K, value: V) {
            cache.set(key, value)
        }

        fun put(key: K, value: V) {
            cache.put(key, value)
        }
        suspend fun put(key: K, compute: suspend () -> V) {
            cache.put(key, compute)
        }
        fun putAll(values: Map<K, V>) {
            cache.putAll(values)
        }

        suspend fun contains(key: K): Boolean {
            return cache.contains(key)
        }

        fun invalidate(key: K) {
            cache.invalidate(key)
        }

        fun invalidateAll() {
            cache.invalidateAll()
        }

        suspend fun asMap(): Map<K, V> {
            val ret = cache.asMap()
            // loadAll runs only when the cache is empty: with an empty cache and loadAll giving
            // two entries, both are stored and returned, while a null from loadAll returns the
            // empty map.
            return ret.takeIf { it.isNotEmpty() } ?: loadAll()?.also { cache.putAll(it) } ?: ret
        }
    }
}
