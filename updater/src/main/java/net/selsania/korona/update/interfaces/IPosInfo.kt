/*
 * Describes a reporting device: optional command UUID, number and name fields, update service
 * version, type and features, launcher version, system info, properties and two manifests. Only
 * updateServiceVersion, systemInfo, properties and posType are non-null; every other member may be
 * absent.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID
import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.PosProperties
import net.selsania.korona.update.PosSystemInfo
import net.selsania.korona.update.enums.UpdateServiceFeature
import net.selsania.korona.update.enums.UpdateServiceType

interface IPosInfo {
    val commandId: UUID?
    val posNumber: String?
    val posName: String?
    val orgNumber: String?
    val orgName: String?
    val updateServiceVersion: String
    val updateServiceType: UpdateServiceType?
    val launcherVersion: String?
    val systemInfo: PosSystemInfo
    val manifest: PosManifest?
    val properties: PosProperties
    val updateJarManifest: PosManifest?
    val posType: String
    val updateServiceFeatures: Set<UpdateServiceFeature>?
}
