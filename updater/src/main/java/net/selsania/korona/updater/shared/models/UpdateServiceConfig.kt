package net.selsania.korona.updater.shared.models

import io.ktor.client.plugins.logging.LogLevel

import java.net.URL
import java.nio.file.Path

import net.selsania.korona.update.enums.UpdateServiceType

/**
 * @param [appBaseDir] Base directory of Korona PoS in which the update service runs
 * */
data class UpdateServiceConfig(
    val posTypeIdentifier: String,
    val appBaseDir: Path,
    val updateServiceType: UpdateServiceType,
    val posConfig: PosConfig,
    val updateProxyBaseUrl: URL? = null,
    val ktorLogLevel: LogLevel = LogLevel.NONE,
    val launcherVersion: String? = null
)
