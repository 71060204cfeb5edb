/*
 * Sets up the update service with a lite service-program implementation. It looks up a master user
 * through the cloud API client and passes that user's email to the update info file. It then
 * builds an UpdateServiceConfig from Bootstrap settings: an update URL from the studio base URL
 * plus "/kup", the POS working directory as the target, and POS details from the info file and
 * system properties. The config goes to UpdateServiceLightImpl along with a macro handler and a
 * launcher.db database path.
 */
package net.selsania.korona.pos.next.app.backend.utils

import cloud.apiv3.client.CloudApiClient

import io.ktor.client.plugins.logging.LogLevel

import java.net.URI

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.updater.shared.models.PosConfig
import net.selsania.korona.updater.shared.models.UpdateServiceConfig
import net.selsania.korona.updater.shared.utils.toBaseUrl
import net.selsania.korona.updater.svlib.service.UpdateServiceLightImpl

internal suspend fun UpdateService.setUpImplementation(cloudApiClient: CloudApiClient) {

    // masterUser may be null, in which case update receives a null email.
    val masterUser = findMasterUser(cloudApiClient)
    val info = UpdateService.UpdateInfoFile.update(masterUser?.email)

    // The update URL uses the base form of the studio URL. The cloud API URL below only strips a
    // trailing "/api/v3".
    val baseUrl = URI(
        Bootstrap.config.koronaStudio.baseUrl
    ).toURL().toBaseUrl() + "/kup"
    // The same working directory also holds launcher.db. deviceId is fixed at -1, and the manifest
    // falls back to built-in values when the pos.next.version or pos.next.title properties are
    // unset.
    val target = Bootstrap.posNext.workingDir.toAbsolutePath()

    // kup setup
    val config = UpdateServiceConfig(
        frameworkId = "POS_NEXT",
        target = target,
        serviceType = UpdateServiceType.SERVICE_PROGRAM_LITE,
        posConfig = PosConfig(
            cloudApiBaseUrl = Bootstrap.config.koronaStudio.baseUrl.removeSuffix("/api/v3"),
            cloudAccountEmail = info.cloudAccountEmail,
            posUid = info.cloudPosUid,
            cloudAccountId = Bootstrap.config.koronaStudio.accountId,
            deviceId = -1,
            currentPosManifest = PosManifest(
                version = System.getProperty("pos.next.version", "0.41.0"),
                posName = System.getProperty("pos.next.title", "KORONA.pos-next Server")
            ),
            name = Bootstrap.config.application.name
        ),
        updateBaseUrl = URI(baseUrl).toURL(),
        clientLogLevel = LogLevel.NONE
    )

    // Implementation of the KUP
    setImplementation(
        UpdateServiceLightImpl(
            config = config,
            macroHandler = { macros ->
                macros.forEach {
                    // Macros run one after another in list order on the calling thread. An
                    // exception from one skips the rest of that batch.
                    it.handle()
                }
            },
            databasePath = Bootstrap.posNext.workingDir.resolve("launcher.db").toAbsolutePath().toString()
        )
    )
}
