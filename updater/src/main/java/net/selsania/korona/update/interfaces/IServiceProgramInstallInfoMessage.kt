/*
 * Bundles install descriptions with the UUIDs of service programs that were removed.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID

interface IServiceProgramInstallInfoMessage {
    val serviceProgramInstallInfo: List<IServiceProgramInstallInfo>
    val removedServicePrograms: List<UUID>
}
