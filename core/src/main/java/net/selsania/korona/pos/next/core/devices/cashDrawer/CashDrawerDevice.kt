/*
 * Declares the contract for a cash drawer device: its category is fixed to CASH_DRAWER, and it
 * offers suspend calls to open the drawer and read its state. A companion lookup fetches the
 * DeviceManager from Koin under the PosNext qualifier and returns the cash-drawer device for a
 * POS.
 */
package net.selsania.korona.pos.next.core.devices.cashDrawer

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState

import org.koin.java.KoinJavaComponent

interface CashDrawerDevice : Device {
    val cashDrawerStateListener: CashDrawerStateListener?

    override val category: Device.Category
        get() = Device.Category.CASH_DRAWER

    suspend fun isCashDrawerOpen(): Boolean

    suspend fun openCashDrawer()

    suspend fun queryCashDrawerState(): CashDrawerState

    companion object {
        suspend fun findCashDrawerDevice(posNext: PosNext, posId: UUID): CashDrawerDevice? {
            val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
            // Returns null when no device is found or when the found device does not implement
            // this interface.
            return deviceManager.findDeviceForPOSByCategory(posId, Device.Category.CASH_DRAWER) as? CashDrawerDevice
        }
    }
}
