/*
 * Serves the self-checkout UI templates over a local loopback HTTP server and keeps track of which
 * template source is active. The chosen source is held in scoUI.scoTemplateUsed and mirrored to
 * ScoStore, and configureServer reads it to decide which files the server publishes.
 * resetTemplates and restart lead to configureServer directly; updateTemplate gets there through
 * restart once a download succeeds. configureServer replaces the running server and publishes its
 * URL through scoTemplateServerUrl. ensureIntegrity and deleteType switch back to EMBEDDED
 * whenever the stored zip or the online properties needed by the selected source are missing.
 */
package net.selsania.korona.pos.next.scoClient.utils

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.prepareGet
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.http.content.staticFileSystem
import io.ktor.server.http.content.staticResources
import io.ktor.server.http.content.staticZip
import io.ktor.server.routing.routing
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.absolute
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.notExists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.model.app.message.ScoConfiguration.UiConfiguration.UiType
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.UpdatingDialog
import net.selsania.korona.pos.next.scoClient.components.updateScoTemplateDownloadUrl
import net.selsania.korona.pos.next.scoClient.components.updateUsedTemplate
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate

object TemplateServer {
    private fun configureServer(
        scoUI: ScoUI,
        localTemplatePath: Path,
        onlineTemplatePath: Path,
    ) {
        // Any null link in this chain leaves templateType null, so the route prefix becomes
        // "default"; UiType.FOOD, for example, gives "food".
        val templateType = scoUI.posConfiguration.value?.scoConfiguration?.uiConfiguration?.userInterface?.knownValue
        val templateTypeName = templateType?.name?.lowercase() ?: "default"
        val previousServer = scoUI.scoTemplateServer.value
        // The old server is stopped with a 1000 ms grace period and a 2000 ms timeout before a new
        // one is built, so only one instance stays running.
        previousServer?.stop(1000, 2000)

        // Port 0 lets the operating system pick a free port, so the real port is only known after
        // start and is read in updateServerUrl.
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                // a dev mode template directory takes precedence over the selected template
                scoUI.devModeConfig?.templatePath?.let { templatePath ->
                    staticFileSystem("/$templateTypeName", templatePath)
                } ?: run {
                    when (scoUI.scoTemplateUsed.value) {
                        // With an empty base path, the root entries of the zip are served directly
                        // under /<type>.
                        UsedTemplate.ONLINE -> staticZip("/$templateTypeName", "", onlineTemplatePath)
                        UsedTemplate.FILE_SYSTEM -> staticZip("/$templateTypeName", "", localTemplatePath)
                        UsedTemplate.EMBEDDED -> {
                            // The bundled shared assets are mounted at /shared only for the
                            // embedded source.
                            staticResources("/shared", "templates/shared")
                            when (templateType) {
                                // A null type, CUSTOM and FOOD all serve the bundled default
                                // folder, though the URL prefix still uses their own name (for
                                // example /food); other types need a resource folder matching
                                // their lowercase name.
                                null,
                                UiType.CUSTOM -> staticResources("/$templateTypeName", "templates/default")
                                UiType.FOOD -> staticResources("/$templateTypeName", "templates/default")
                                else -> staticResources("/$templateTypeName", "templates/$templateTypeName")
                            }
                        }
                    }
                }
            }
        }

        Napier.d("Starting template server...")
        // The server starts on an IO coroutine, so configureServer returns, and callers fire
        // onComplete, before the server is running and its URL is updated.
        CoroutineScope(Dispatchers.IO).launch {
            // scoTemplateServer must be assigned before updateServerUrl runs, because that method
            // dereferences it with !!.
            scoUI.scoTemplateServer.value = server.startSuspend(wait = false)
            updateServerUrl(scoUI, templateTypeName)
            Napier.d("Template server started at ${scoUI.scoTemplateServerUrl.value}")
        }
    }

    fun updateServerUrl(scoUI: ScoUI, templateTypeName: String) {
        scoUI.scoTemplateServerUrl.value = runBlocking {
            val engine = scoUI.scoTemplateServer.value!!.engine as CIOApplicationEngine
            "http://127.0.0.1:${engine.resolvedConnectors().first().port}/${templateTypeName}/"
        }
    }

    /**
     * Returns to the bundled templates, clears the stored download URL, deletes both stored zips
     * and rebuilds the server. Any exception thrown along the way is logged and passed to
     * onFailure.
     */
    fun resetTemplates(
        scoUI: ScoUI,
        scoStore: ScoStore,
        storageDir: String,
        onComplete: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
    ) {
        val localTemplatePath = Paths.get(storageDir).resolve("local-template.zip").absolute()
        val onlineTemplatePath = Paths.get(storageDir).resolve("online-template.zip").absolute()

        try {
            // Set before configureServer because the routing block reads scoTemplateUsed to choose
            // what to serve.
            scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
            scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
            scoStore.updateScoTemplateDownloadUrl(null)

            onlineTemplatePath.deleteIfExists()
            localTemplatePath.deleteIfExists()

            configureServer(scoUI, localTemplatePath, onlineTemplatePath)
            onComplete?.invoke()
        } catch (e: Throwable) {
            Napier.w("Template reset failed: ${e.message}")
            onFailure?.invoke(e)
        }
    }

    /**
     * When no online properties are set, this does nothing and neither callback fires. On success,
     * it restarts the server before calling onComplete; restart is given no callbacks, so a
     * failure there is only logged.
     */
    fun updateTemplate(
        scoUI: ScoUI,
        scoStore: ScoStore,
        storageDir: String,
        onComplete: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
    ) {
        val onlineTemplatePath = Paths.get(storageDir).resolve("online-template.zip").absolute()

        scoUI.scoTemplateOnlineProperties.value?.let {
            updateTemplate(
                scoUI = scoUI,
                storageDir = storageDir,
                path = onlineTemplatePath,
                onlineTemplateProperties = it,
                onComplete = {
                    restart(scoUI, scoStore, storageDir)
                    onComplete?.invoke()
                },
                onFailure = { t ->
                    Napier.w("Failed to update online template: ${t.message}")
                    onFailure?.invoke(t)
                },
            )
        }
    }

    /**
     * Checks the selected source first, so configureServer never mounts a zip that is absent or
     * lacks its online properties.
     */
    fun restart(
        scoUI: ScoUI,
        scoStore: ScoStore,
        storageDir: String,
        onComplete: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
    ) {
        val localTemplatePath = Paths.get(storageDir).resolve("local-template.zip").absolute()
        val onlineTemplatePath = Paths.get(storageDir).resolve("online-template.zip").absolute()

        ensureIntegrity(scoUI, scoStore, storageDir, localTemplatePath, onlineTemplatePath) {
            try {
                configureServer(scoUI, localTemplatePath, onlineTemplatePath)
                onComplete?.invoke()
            } catch (e: Throwable) {
                Napier.w("Template update failed: ${e.message}")
                onFailure?.invoke(e)
            }
        }
    }

    private fun updateTemplate(
        scoUI: ScoUI,
        storageDir: String,
        path: Path,
        onlineTemplateProperties: OnlineTemplateProperties?,
        onComplete: (() -> Unit)?,
        onFailure: ((Throwable) -> Unit)?,
    ) {
        // Guards the nullable parameter by reporting failure instead of starting a download.
        if (onlineTemplateProperties == null) {
            onFailure?.invoke(IllegalStateException("online template selected, but no url provided"))
            return
        }

        // Downloads go to a separate file, so the current online-template.zip keeps being served
        // until a new copy has fully arrived.
        val updateFilePath = Paths.get(storageDir).resolve("online-template-update.zip").absolute()
        updateFilePath.deleteIfExists()

        // A new UpdatingDialog replaces this one on both the success and the failure path, which
        // hides it.
        scoUI.updatingDialog.value = UpdatingDialog(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                downloadFileWithProgress(
                    onlineTemplateProperties.url,
                    onlineTemplateProperties.basicAuthUser,
                    onlineTemplateProperties.basicAuthPassword,
                    updateFilePath.toFile(),
                    { downloaded, total ->
                        scoUI.updatingDialog.value.progress.value = if (total > 0) {
                            // The fraction of bytes received, for example 512 of 2048 gives 0.25;
                            // an unknown length arrives as 0 and shows 0.
                            downloaded.toFloat() / total
                        } else {
                            0.0f
                        }
                    },
                    {
                        // The old zip is deleted before the completed download is renamed into its
                        // place.
                        path.deleteIfExists()
                        updateFilePath.toFile().renameTo(path.toFile())
                        scoUI.updatingDialog.value = UpdatingDialog(false)
                        // Exceptions thrown from the completion chain are also caught below, which
                        // deletes the update file and reports failure.
                        onComplete?.invoke()
                    }
                )
            } catch (e: Throwable) {
                updateFilePath.deleteIfExists()
                scoUI.updatingDialog.value = UpdatingDialog(false)
                onFailure?.invoke(e)
            }
        }
    }

    @Suppress("NestedBlockDepth")
    suspend fun downloadFileWithProgress(
        url: String,
        basicAuthUser: String?,
        basicAuthPassword: String?,
        outputFile: File,
        onProgress: (Long, Long) -> Unit,
        onComplete: (() -> Unit)?,
    ) {
        // A new client is created for each download and closed in the finally block. Basic auth is
        // installed only when a user is given, and a missing password becomes an empty string.
        val client = HttpClient {
            if (basicAuthUser != null) {
                install(Auth) {
                    basic {
                        credentials {
                            BasicAuthCredentials(basicAuthUser, basicAuthPassword ?: "")
                        }
                    }
                }
            }
        }
        try {
            val response = client.prepareGet(url) {
                contentType(ContentType.Application.Zip)
                // A missing Content-Length is reported as 0.
                onDownload { bytesReceived, contentLength ->
                    onProgress(bytesReceived, contentLength ?: 0L)
                }
            }.execute()

            // A status outside 2xx, or a content type other than application/zip, throws before
            // anything is written to outputFile.
            if (!response.status.isSuccess()) {
                throw IllegalStateException("Failed to download template file: ${response.status}")
            } else if (response.contentType() != ContentType.Application.Zip) {
                throw IllegalStateException("Failed to download template file: wrong content type ${response.contentType()}")
            }

            // The whole body is buffered in memory and then written to the file in one call.
            val bytes = response.body<ByteArray>()
            outputFile.writeBytes(bytes)
        } finally {
            client.close()
        }

        // Runs after the client is closed and only if no exception was thrown.
        onComplete?.invoke()
    }

    /**
     * Runs onComplete synchronously in every case. A FILE_SYSTEM choice without its zip falls back
     * to EMBEDDED. An ONLINE choice that lacks either its properties or its zip also falls back,
     * and additionally clears online leftovers through deleteType.
     */
    private fun ensureIntegrity(
        scoUI: ScoUI,
        scoStore: ScoStore,
        storageDir: String,
        localTemplatePath: Path,
        onlineTemplatePath: Path,
        onComplete: (() -> Unit)? = null,
    ) {
        when (scoUI.scoTemplateUsed.value) {
            UsedTemplate.EMBEDDED -> {}
            UsedTemplate.FILE_SYSTEM -> {
                if (!localTemplatePath.exists()) {
                    scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                    scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                }
            }
            UsedTemplate.ONLINE -> {
                if (scoUI.scoTemplateOnlineProperties.value != null) {
                    if (onlineTemplatePath.notExists()) {
                        scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                        scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                        deleteType(scoUI, scoStore, storageDir, UsedTemplate.ONLINE)
                    }
                } else {
                    scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                    scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                    deleteType(scoUI, scoStore, storageDir, UsedTemplate.ONLINE)
                }
            }
        }
        onComplete?.invoke()
    }

    /**
     * EMBEDDED is always listed first. FILE_SYSTEM is added when its zip exists, and ONLINE
     * whenever properties are set, even before anything has been downloaded; for example, no local
     * zip with properties set gives [EMBEDDED, ONLINE].
     */
    fun getAvailableTemplates(scoUI: ScoUI, storageDir: String): List<UsedTemplate> {
        val localTemplatePath = Paths.get(storageDir).resolve("local-template.zip").absolute()

        val ret = mutableListOf<UsedTemplate>(UsedTemplate.EMBEDDED)
        if (localTemplatePath.exists()) ret.add(UsedTemplate.FILE_SYSTEM)
        if (scoUI.scoTemplateOnlineProperties.value != null) ret.add(UsedTemplate.ONLINE)
        return ret
    }

    /**
     * Deletes the stored zip for the given type and falls back to EMBEDDED if that type was
     * active; the running server is not reconfigured here. Errors go to onFailure through
     * runCatching, and EMBEDDED has nothing to delete.
     */
    fun deleteType(
        scoUI: ScoUI,
        scoStore: ScoStore,
        storageDir: String,
        templateType: UsedTemplate,
        onComplete: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
    ) {
        runCatching {
            when (templateType) {
                UsedTemplate.ONLINE -> {
                    val onlineTemplatePath = Paths.get(storageDir).resolve("online-template.zip").absolute()
                    onlineTemplatePath.deleteIfExists()
                    // Clearing the stored download URL keeps an online template from being
                    // expected after the deletion.
                    scoStore.updateScoTemplateDownloadUrl(null)
                    if (scoUI.scoTemplateUsed.value == UsedTemplate.ONLINE) {
                        scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                        scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                    }
                }
                UsedTemplate.FILE_SYSTEM -> {
                    val localTemplatePath = Paths.get(storageDir).resolve("local-template.zip").absolute()
                    localTemplatePath.deleteIfExists()
                    if (scoUI.scoTemplateUsed.value == UsedTemplate.FILE_SYSTEM) {
                        scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                        scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                    }
                }
                UsedTemplate.EMBEDDED -> {}
            }
        }.onSuccess {
            onComplete?.invoke()
        }.onFailure { e ->
            onFailure?.invoke(e)
        }
    }
}
