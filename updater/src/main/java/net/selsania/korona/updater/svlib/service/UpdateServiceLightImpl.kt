/*
 * Runs a lightweight update service in the background: building it launches an IO coroutine that
 * sets up an execution context, prepares the embedded database, optionally restores service
 * programs, and then starts the WebSocket update client. The context holds the list of
 * proxy-message processors that handle incoming commands. close() is the only way to stop it: it
 * shuts down the service-program manager if the context exists and cancels the coroutine.
 */
package net.selsania.korona.updater.svlib.service

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.update.enums.Architecture
import net.selsania.korona.update.enums.PosMacro
import net.selsania.korona.update.serviceproxycommunication.proxy.BeanShellMacroCommand
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.meta.IUpdateServiceLight
import net.selsania.korona.updater.shared.manager.ServiceProgramManagerImpl
import net.selsania.korona.updater.shared.models.UpdateServiceConfig
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.processors.AlterFileProcessor
import net.selsania.korona.updater.shared.processors.FileDownloadProcessor
import net.selsania.korona.updater.shared.processors.FileListProcessor
import net.selsania.korona.updater.shared.processors.FileUploadProcessor
import net.selsania.korona.updater.shared.processors.ModifyJreProcessor
import net.selsania.korona.updater.shared.processors.PosInfoProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramInfoProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramInstallInfoResponseProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramModifyProcessor
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess
import net.selsania.korona.updater.svlib.service.manifests.UpdateServiceLibVersion
import kotlin.reflect.KClass

/**
 * enableServicePrograms adds the service-program processors and restores the manager from the
 * database. alternativeDatabasePath goes straight to EmbeddedDatabase.initialize. customContext
 * replaces the context this class would build.
 */
class UpdateServiceLightImpl(
    override val config: UpdateServiceConfig,
    override val macroCallback: ((List<PosMacro>) -> Unit)? = null,
    val enableServicePrograms: Boolean = false,
    val alternativeDatabasePath: String? = null,
    val customContext: UpdateServiceExecutionContext? = null
) : IUpdateServiceLight, AutoCloseable {
    @Volatile
    private lateinit var ctx: UpdateServiceExecutionContext

    init {
        // A supplied customContext skips the whole processor setup below, so it must bring its own
        // processors; null, or a non-empty list, passes this check.
        if (customContext?.proxyMessageProcessors?.isEmpty() == true) {
            throw Exception("Misconfiguration! -> Tried to use custom-context without proxy-message-processors! Please configure at least one proxy-message-processor.")
        }
    }

    override fun close() {
        LOG.info("Shutting down update service")
        // close() may run before the coroutine has assigned ctx, and reading a lateinit property
        // that was never set would throw.
        if (::ctx.isInitialized) {
            (ctx.serviceProgramManager.value as ServiceProgramManagerImpl?)?.shutdown(true)
        }
        // Cancellation is cooperative, so a step that is already running, such as the client
        // start, stops only at its next suspension point.
        job.cancel()
    }

    /**
     * Properties and init blocks run in declaration order, so this launch starts only after the
     * check in init has passed; the constructor returns without waiting for any of it.
     */
    private val job = CoroutineScope(Dispatchers.IO).launch {
        LOG.info("Running update-service-lite v${UpdateServiceLibVersion.get()}...")
        LOG.debug("Current OS architecture: {}", Architecture.CURRENT)

        ctx = customContext
            ?: UpdateServiceExecutionContext(
                appBaseDir = config.appBaseDir,
                type = config.updateServiceType,
                posType = config.posTypeIdentifier,
                posConfig = config.posConfig,
                updateServiceLibVersion = UpdateServiceLibVersion.get(),
                ktorLogLevel = config.ktorLogLevel,
                updateProxyBaseUrl = lazy {
                    // Evaluated lazily on first access; with no explicit URL, a cloudBaseUrl of
                    // "base" gives "base/kup".
                    config.updateProxyBaseUrl ?: URL("${config.posConfig.cloudBaseUrl}/kup")
                },
                launcherVersion = config.launcherVersion
            ).also {
                // Runs only when no customContext was given; with one, the macro and
                // service-program processors are never added even if they were requested.
                it.apply {
                    // add base update-service message processors
                    proxyMessageProcessors.add(PosInfoProcessor())
                    proxyMessageProcessors.add(FileListProcessor())
                    proxyMessageProcessors.add(ModifyJreProcessor())
                    proxyMessageProcessors.add(AlterFileProcessor())
                    proxyMessageProcessors.add(FileUploadProcessor())
                    proxyMessageProcessors.add(FileDownloadProcessor())
                    // add macro processor if supported
                    macroCallback?.also { callback ->
                        proxyMessageProcessors.add(object : IProxyMessageProcessor<BeanShellMacroCommand> {
                            override val cmdKClass: KClass<BeanShellMacroCommand> = BeanShellMacroCommand::class
                            override suspend fun process(
                                cmd: BeanShellMacroCommand,
                                ctx: UpdateServiceExecutionContext,
                                ws: DefaultClientWebSocketSession,
                                saveForRetry: Boolean
                            ) {
                                try {
                                    // Macros run synchronously inside the suspend process call, on
                                    // whichever thread the client dispatches it.
                                    callback.invoke(cmd.macros)
                                    sendProgressSuccess(
                                        ws,
                                        cmd,
                                        "Executed POS-Macros: ${cmd.macros.map { it.code }.joinToString(",")}"
                                    )
                                } catch (ex: Throwable) {
                                    LOG.error("BeanShellMacroProcessor exception!", ex)
                                    // Prefers the cause's message when one exists and falls back
                                    // to the exception's own message.
                                    sendProgressError(ws, "BeanShellMacroProcessor exception! ${ex.cause?.message ?: ex.message}", cmd)
                                }
                            }
                        })
                    }
                    // add service-program processors if supported
                    if (enableServicePrograms) {
                        proxyMessageProcessors.add(ServiceProgramModifyProcessor())
                        proxyMessageProcessors.add(ServiceProgramInfoProcessor())
                        proxyMessageProcessors.add(ServiceProgramInstallInfoResponseProcessor())
                    }
                }
            }.also {
                LOG.info(
                    "Update service execution context was setup with type: {} sv-service-lib: v{}",
                    it.type,
                    UpdateServiceLibVersion.get()
                )
            }

        // initialize local embedded database
        EmbeddedDatabase.initialize(alternativeDatabasePath)

        // try to load previous installed service-programs and initialize manager if supported
        if (enableServicePrograms) {
            // Depends only on enableServicePrograms, so it also runs with a customContext that
            // lacks service-program processors.
            ServiceProgramManagerImpl.initializeFromDB(ctx)
        }
        ctx.also {
            // start update service lite
            UpdateWsClientImpl().start(it)
        }
    }
}
