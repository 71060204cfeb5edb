/*
 * Suspending lookup of the device list for one POS id; its body returns null.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.devices.Device
import java.util.UUID

internal suspend fun posCache(posId: UUID): List<Device>? = null
