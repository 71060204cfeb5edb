/*
 * Suspending lookup of device lists keyed by POS id; its body returns null.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.devices.Device
import java.util.UUID

internal suspend fun posCacheMap(): Map<UUID, List<Device>>? = null
