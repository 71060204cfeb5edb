/*
 * Base contract: every update service exposes its UpdateServiceConfig.
 */
package net.selsania.korona.updater.shared.meta

import net.selsania.korona.updater.shared.models.UpdateServiceConfig

interface IUpdateService {
    val config: UpdateServiceConfig
}
