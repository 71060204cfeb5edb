// Stand-in for com.sksamuel.aedile.core.Cache of the Aedile library (a Kotlin wrapper around
// Caffeine), which no registry here serves: the members the project calls, on a Caffeine cache.
package com.sksamuel.aedile.core

import com.github.benmanes.caffeine.cache.Caffeine

// V is declared covariant so that a cache seen as Cache<K, out Base> still takes puts of a Base.
class Cache<K : Any, out V : Any>(private val cache: com.github.benmanes.caffeine.cache.Cache<K, @UnsafeVariance V>) {

    /** The cached value, or null when the key is absent. */
    fun getIfPresent(key: K): V? = cache.getIfPresent(key)

    fun getOrNull(key: K): V? = cache.getIfPresent(key)

    /** The cached value; on a miss, compute's non-null result is cached and returned. */
    suspend fun getOrNull(key: K, compute: suspend (K) -> @UnsafeVariance V?): V? =
        cache.getIfPresent(key) ?: compute(key)?.also { cache.put(key, it) }

    suspend fun get(key: K, compute: suspend (K) -> @UnsafeVariance V): V =
        cache.getIfPresent(key) ?: compute(key).also { cache.put(key, it) }

    fun put(key: K, value: @UnsafeVariance V) = cache.put(key, value)

    suspend fun put(key: K, compute: suspend () -> @UnsafeVariance V) = cache.put(key, compute())

    operator fun set(key: K, value: @UnsafeVariance V) = cache.put(key, value)

    fun putAll(values: Map<out K, @UnsafeVariance V>) = cache.putAll(values)

    fun contains(key: K): Boolean = cache.getIfPresent(key) != null

    /** A snapshot of the entries. */
    fun asMap(): Map<K, V> = HashMap<K, V>(cache.asMap())

    fun invalidate(key: K) = cache.invalidate(key)

    fun invalidateAll() = cache.invalidateAll()
}

/** Builds an Aedile cache from a Caffeine builder. */
fun <K : Any, V : Any> Caffeine<Any, Any>.asCache(): Cache<K, V> = Cache(build<K, V>())
