/*
 * Supplies a no-argument function returning WithRevision? for device port parameters, so the
 * lookup runs only when the function is invoked. It shares posNext.objectsToCache under the
 * DeviceConfigurationVariable key and uses that cache only when the key is registered. On a miss
 * it loads through dao.getById from the master data database and stores the result.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.DeviceConfigurationVariable
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Resolves the [DeviceConfigurationVariable] with id [notNullId] when looking up a device port parameter.
 * A cached value is used if present, otherwise it is loaded via [dao] and stored in the cache.
 */
class ResolveDevicePortVariable(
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
