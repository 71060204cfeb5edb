package net.selsania.korona.updater.shared.meta

import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext

/**
 * Interface for the client side of the UpdateService
 */
interface IUpdateWsClient {
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun start(ctx: UpdateServiceExecutionContext)
}
