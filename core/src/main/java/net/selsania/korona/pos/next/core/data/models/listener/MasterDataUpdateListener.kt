/*
 * A suspending callback with no arguments that processes a master data update.
 */
package net.selsania.korona.pos.next.core.data.models.listener

interface MasterDataUpdateListener : Listener {
    suspend fun processUpdate()
}
