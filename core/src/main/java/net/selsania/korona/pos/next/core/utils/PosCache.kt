package net.selsania.korona.pos.next.core.utils

import com.sksamuel.aedile.core.Cache
import java.util.UUID

interface PosCache<T : Any> {
    val posCache: FallbackCache<UUID, T>

    suspend fun posCacheInit()

    /**
     * Drops only this posId's entry; the next getOrNull reloads it through loadByKey.
     */
    fun posCacheInvalidate(posId: UUID) = posCache.invalidate(posId)

    class FallbackCache<K : Any, V : Any>(
        private val cache: Cache<K, V>,
        private val loadByKey: suspend (key: K) -> V?,
        private val loadAll: suspend () -> Map<K, V>?
    ) {
        // A null from compute is returned uncached, so an absent key is loaded again on every
        // call.
        suspend fun getOrNull(key: K, compute: suspend (key: K) -> V? = loadByKey): V? {
            return if (this.cache.contains(key)) {
                // If the entry is gone after contains returned true, it is computed again.
                cache.getIfPresent(key) ?: compute(key)?.also { cache.put(key, it) }
            } else {
                val computedValue: V = compute(key) ?: return null
                cache.put(key, computedValue)

                computedValue
            }
        }

        suspend fun get(key: K, compute: suspend (key: K) -> V): V? {
            return if (this.cache.contains(key)) {
                cache.getIfPresent(key) ?: compute(key).also { cache.put(key, it) }
            } else {
                val computedValue = compute(key)
                cache.put(key, computedValue)

                computedValue
            }
        }

        fun set(key: K, value: V) = this.cache.set(key, value)

        fun put(key: K, value: V) = this.cache.put(key, value)

        suspend fun put(key: K, compute: suspend () -> V) {
            this.cache.put(key, compute)
        }

        fun putAll(values: Map<K, V>) = this.cache.putAll(values)

        suspend fun contains(key: K) = this.cache.contains(key)

        fun invalidate(key: K) = this.cache.invalidate(key)

        fun invalidateAll() = this.cache.invalidateAll()

        /**
         * Returns a snapshot of the cache. Checks first if there is something to return from cache, if not, a cache miss
         * occurred, we will then provide our loadAll function to provide the values
         */
        suspend fun asMap(): Map<K, V> {
            val cacheContents = this.cache.asMap()
            // An empty cache is treated as a miss; if loadAll returns null, the empty snapshot is
            // returned.
            return cacheContents.ifEmpty {
                this.loadAll()?.let { values ->
                    this.cache.putAll(values)
                    values
                } ?: cacheContents
            }
        }
    }
}

fun <K : Any, V : Any> Cache<K, V>.putAll(map: Map<K, V>) {
    map.forEach { (key, value) -> put(key, value) }
}
