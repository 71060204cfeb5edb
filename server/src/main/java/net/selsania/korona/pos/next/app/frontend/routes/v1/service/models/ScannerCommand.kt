/*
 * Wraps a single controllable scanner command as a serializable request model.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.devices.scanner.ScannerDevice

/**
 * The serial name stays fixed even if the class changes package.
 */
@Serializable
@SerialName("ScannerCommand")
data class ScannerCommand(
    val command: ScannerDevice.ControllableScannerCommand
)
