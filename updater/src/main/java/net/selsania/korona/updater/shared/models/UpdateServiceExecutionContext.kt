/*
 * Holds the fixed settings and shared mutable runtime state for one update-service run. Several
 * values are Lazy and are built on first access from other constructor arguments: the proxy URL
 * from the POS cloud base URL, the Java ini from the app's bin folder, and RSA keys from resource
 * paths. Because this is a data class, copy() shares the same list, set, map and Lazy objects, but
 * it starts with a fresh mutex and null bearer tokens.
 */
package net.selsania.korona.updater.shared.models

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.logging.LogLevel
import java.net.URL
import java.nio.file.Path
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.updater.shared.manager.ServiceProgramManagerImpl
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.utils.findJavaIni
import net.selsania.korona.updater.shared.utils.getPrivateKey
import net.selsania.korona.updater.shared.utils.getPublicKey
import net.selsania.korona.updater.shared.utils.runSuspending

data class UpdateServiceExecutionContext(
    val appBaseDir: Path,
    val type: UpdateServiceType,
    val posType: String,
    var posConfig: PosConfig,
    val updateServiceLibVersion: String,
    val posBeanShellPort: Int? = null,
    val websocketJson: Json = Json {
        /**
         * Incoming websocket messages with extra keys still decode, and encodeDefaults writes
         * properties even when they hold their default values.
         */
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    },
    val websocketPingIntervall: Duration = 10.seconds,
    val ktorLogLevel: LogLevel = LogLevel.NONE,
    val noCacheRequest: Boolean = false,
    val updateProxyBaseUrl: Lazy<URL> = lazy { URL("${posConfig.cloudBaseUrl}/kup") },
    val javaIni: Lazy<JavaIni?> = lazy {
        // This is null when no ini file is found under bin.
        appBaseDir.resolve("bin").findJavaIni()?.toFile()?.let { JavaIni.fromFile(it) }
    },
    val launcherVersion: String? = null,
    var consecutiveWebSocketFailures: Int = 0,
    var maxOldCmdRetries: Int = 3,
    val oldCommands: MutableList<Command> = mutableListOf(),
    var currentUpdateProxyUrl: URL? = null,
    val proxyMessageProcessors: MutableSet<IProxyMessageProcessor<ProxyMessage>> = mutableSetOf(),
    val proxyMessageContextMap: ConcurrentHashMap<UUID, ModifyServiceProgramCommand> = ConcurrentHashMap(),
    val serviceProgramManager: Lazy<ServiceProgramManagerImpl> = lazy {
        ServiceProgramManagerImpl(appBaseDir)
    },
    val updateProxyPublicKey: Lazy<RSAPublicKey> = lazy { getPublicKey("/keys/ku-proxy.pub") },
    val clientPublicKey: Lazy<RSAPublicKey> = lazy { getPublicKey("/keys/ku-client.pub") },
    val clientPrivateKey: Lazy<RSAPrivateKey> = lazy { getPrivateKey("/keys/ku-client.key") }
) {
    private val bearerMutex = Mutex()

    fun resolveCurrentUpdateProxyUrl(): URL {
        // A proxy URL that has been set takes priority; while it is null, the base URL is returned
        // and is computed on the first call.
        return currentUpdateProxyUrl ?: updateProxyBaseUrl.value
    }

    // Each get and set takes bearerMutex through runSuspending, so readers on other threads see
    // the last completed write.
    var bearerTokens: BearerTokens? = null
    get() = runSuspending {
        bearerMutex.withLock {
            field
        }
    }
    set(value) {
        runSuspending {
            bearerMutex.withLock {
                field = value
            }
        }
    }
}
