/*
 * Requests information for every service UUID in the list at once.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID

interface IRequestServiceProgramInfo {
    val serviceIds: List<UUID>
}
