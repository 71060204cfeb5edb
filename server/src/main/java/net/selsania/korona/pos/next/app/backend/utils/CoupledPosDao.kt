/*
 * Decodes the JSON configuration stored for a coupled POS, falling back to a default
 * PosConfiguration when no record exists, its configuration is null, or decoding fails.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.models.PosConfiguration
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao

internal fun CoupledPosDao.getPosConfiguration(posId: UUID): PosConfiguration {
    return try {
        val pos = this.findOneByPosId(posId, Bootstrap.posNext.coreDatabase) ?: return PosConfiguration()
        val configString = pos.configuration ?: return PosConfiguration()

        return Bootstrap.json.decodeFromString(configString)
    } catch (e: Exception) {
        return PosConfiguration()
    }
}
