/*
 * Supplies a no-argument function returning WithRevision?, so the lookup runs only when the
 * function is invoked. It works through the shared posNext.objectsToCache under the
 * DeviceConfigurationVariable key. That cache is read and written only when the key is registered;
 * otherwise each call goes straight to dao.getById on the master data database.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.DeviceConfigurationVariable
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Resolves the [DeviceConfigurationVariable] with id [notNullId] when looking up the config value of a parameter.
 * A cached value is used if present, otherwise it is loaded via [dao] and stored in the cache.
 */
class ResolveDeviceConfigVariable(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>
) : () -> WithRevision? {

    override fun invoke(): WithRevision? {
        // A cached entry that is not a DeviceConfigurationVariable is treated as a miss by the
        // safe cast.
        val cachedRevision = (
            if (posNext.objectsToCache.containsKey(DeviceConfigurationVariable::class)) {
                (posNext.objectsToCache[DeviceConfigurationVariable::class] as Cache<UUID, WithRevision?>?)?.getOrNull(
                    notNullId
                ) as? DeviceConfigurationVariable
            } else {
                null
            }
            )
        return cachedRevision ?: run {
            // The dao result is returned as whatever WithRevision type it is, without a type
            // check.
            val method: () -> WithRevision? = {
                dao.getById(
                    notNullId, posNext.masterDataDatabase
                )
            }
            val computeResult = method()
            if (posNext.objectsToCache.containsKey(DeviceConfigurationVariable::class)) {
                val storedCache =
                    posNext.objectsToCache[DeviceConfigurationVariable::class] as Cache<UUID, WithRevision?>?
                if (storedCache != null && computeResult != null) {
                    storedCache.put(
                        notNullId,
                        computeResult
                    )
                }
            }
            computeResult
        }
    }
}
