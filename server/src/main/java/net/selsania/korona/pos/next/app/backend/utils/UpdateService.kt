/*
 * Starts a lightweight update service for the POS server in the background. Constructing the class
 * launches an IO coroutine that looks up the first user sorted by "created" to get an email. It
 * merges that email into a per-account update_info file that keeps a generated POS uid, then
 * builds the config from Bootstrap settings. The implementation is assigned only at the end of
 * that coroutine, so close() can run before it exists.
 */
package net.selsania.korona.pos.next.app.backend.utils

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.getUsers
import cloud.apiv3.model.User
import cloud.apiv3.model.serializer.UUIDSerializer

import io.ktor.client.plugins.logging.LogLevel

import java.net.URI
import java.util.UUID

import kotlin.io.path.absolutePathString
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.updater.shared.models.PosConfig
import net.selsania.korona.updater.shared.models.UpdateServiceConfig
import net.selsania.korona.updater.shared.utils.toBaseUrl
import net.selsania.korona.updater.svlib.service.UpdateServiceLightImpl

class UpdateService(
    cloudApiClient: CloudApiClient,
) {
    /**
     * Assigned only inside the launched coroutine, so reading it before that finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var implementation: UpdateServiceLightImpl

    init {
        // This catch covers only creating the scope and launching, because launch returns at once;
        // exceptions thrown later inside the coroutine body do not reach it.
        try {
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                // Null when the user request fails or returns no user; UpdateInfoFile.update then
                // keeps the email already stored.
                val cloudAccountEmail =
                    findMasterUser(cloudApiClient)?.email
                val updateInfo = UpdateInfoFile.update(cloudAccountEmail = cloudAccountEmail)
                // A configured base URL ending in /api/v3 is passed as cloudBaseUrl without that
                // suffix. The manifest version and title fall back to the given defaults when the
                // system properties are unset.
                val config =
                    UpdateServiceConfig(
                        posTypeIdentifier = "POS_NEXT",
                        appBaseDir = Bootstrap.posNext.workingDir.toAbsolutePath(),
                        updateServiceType = UpdateServiceType.SERVICE_PROGRAM_LITE,
                        posConfig =
                            PosConfig(
                                cloudBaseUrl =
                                    Bootstrap.config.koronaStudio.baseUrl
                                        .removeSuffix("/api/v3"),
                                cloudAccountEmail = updateInfo.cloudAccountEmail,
                                cloudPosUid = updateInfo.cloudPosUid,
                                cloudAccountUid = Bootstrap.config.koronaStudio.accountId,
                                posBeanShellPort = -1,
                                appManifest =
                                    PosManifest(
                                        implementationVersion = System.getProperty("pos.next.version", "0.38.0"),
                                        implementationTitle = System.getProperty("pos.next.title", "KORONA.pos-next Server"),
                                    ),
                                posName = Bootstrap.config.application.name,
                            ),
                        updateProxyBaseUrl =
                            "${URI(Bootstrap.config.koronaStudio.baseUrl)
                                .toURL()
                                .toBaseUrl()}/kup"
                                .let(::URI)
                                .toURL(),
                        ktorLogLevel = LogLevel.NONE,
                    )
                // The macro callback handles each received macro in list order.
                implementation =
                    UpdateServiceLightImpl(
                        config = config,
                        macroCallback = { updateMacros ->
                            updateMacros.forEach { macro ->
                                macro.handle()
                            }
                        },
                        alternativeDatabasePath = Bootstrap.posNext.workingDir.resolve("launcher.db").absolutePathString(),
                    )
            }
        } catch (e: Exception) {
            logger.warn("could not init update service", e)
        }
    }

    fun close() {
        // The guard lets close() run safely before the coroutine has assigned the implementation,
        // or when it never does.
        if (::implementation.isInitialized) implementation.close()
    }

    // Keeps the POS uid and the cloud account email per account in the working directory.
    private object UpdateInfoFile {
        @Serializable
        data class UpdateInfo(
            @Serializable(with = UUIDSerializer::class)
            val cloudPosUid: UUID,
            val cloudAccountEmail: String,
        )

        /**
         * Reads the stored info, replaces the email only when a non-null one is given, writes the
         * result back and returns it. For example, stored "a" with argument null stays "a", while
         * argument "b" stores "b". Writing keeps the uid stable, so a uid generated on the first
         * run is reused afterwards.
         */
        fun update(cloudAccountEmail: String?): UpdateInfo =
            read().run { copy(cloudAccountEmail = cloudAccountEmail ?: this.cloudAccountEmail) }.also(::write)

        /**
         * With ignoreUnknownKeys, files that carry extra fields still decode instead of falling
         * back to defaults.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * A missing file or one that fails to decode yields a new random uid and an empty email,
         * and the next write replaces the file with them.
         */
        private fun read(): UpdateInfo {
            val updateInfoDefault =
                UpdateInfo(
                    cloudPosUid = UUID.randomUUID(),
                    cloudAccountEmail = "",
                )
            // The path is scoped by account id and must match the one in write, or the uid would
            // not persist.
            val path = Bootstrap.posNext.resolveWorkingDir("${Bootstrap.config.koronaStudio.accountId}/update_info")
            return try {
                if (path.exists()) {
                    json.decodeFromString<UpdateInfo>(
                        path.readText(),
                    )
                } else {
                    updateInfoDefault
                }
            } catch (e: Exception) {
                updateInfoDefault
            }
        }

        private fun write(info: UpdateInfo) {
            val path = Bootstrap.posNext.resolveWorkingDir("${Bootstrap.config.koronaStudio.accountId}/update_info")
            path.writeText(json.encodeToString(info))
        }
    }

    private suspend fun findMasterUser(cloudApiClient: CloudApiClient): User? =
        try {
            // Requests a single user sorted by "created" and treats the first result as the master
            // user.
            cloudApiClient
                .getUsers()
                .getUsers {
                    size = 1
                    sort = "created"
                }
        } catch (e: Exception) {
            logger.warn("could not determine master user", e)
            null
        }?.let { usersResultList ->
            try {
                // Results may be null, and a null or empty list gives null.
                usersResultList.results?.firstOrNull()
            } catch (e: Exception) {
                logger.warn("could not determine master user", e)
                null
            }
        }
}
