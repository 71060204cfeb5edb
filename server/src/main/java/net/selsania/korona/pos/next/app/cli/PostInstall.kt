/*
 * Validates and completes the application's install configuration from the command line.
 * checkInstallation loads config.properties from the working directory over the JVM system
 * properties, then checks each key in configEntries with its own validator. When the file is new
 * or being reinitialised, it prompts on the reader for replacement values; otherwise it throws.
 * Validators contact KORONA.studio over HTTP and probe the local TCP port, and they accept an
 * unreachable studio as offline mode. Keys missing from the file are appended, shown with
 * passwords masked, and written once the user confirms.
 */
package net.selsania.korona.pos.next.app.cli

import cloud.apiv3.model.CloudSubscription
import cloud.apiv3.model.KoronaAccount
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parseUrl
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.aSocket
import io.ktor.serialization.kotlinx.json.json
import java.io.BufferedReader
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Properties
import kotlin.io.path.absolutePathString
import kotlin.io.path.createFile
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.app.backend.utils.Config
import net.selsania.korona.pos.next.core.utils.HopliteDocumentation
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

/**
 * Order matters: checkProperties validates keys in this sequence, and the password check reads
 * base URL, account id and username from values accepted earlier in the loop, so those keys must
 * come before the password.
 */
val configEntries = listOf(
    "korona_studio.base_url",
    "korona_studio.account_id",
    "korona_studio.username",
    "korona_studio.password",
    "application.port",
    "application.name",
    "application.auto_start"
)

/**
 * Returns true only when the account id is a UUID and the GET on accounts/{id} returns a non-blank
 * account that is not explicitly inactive and whose subscription is not INACTIVE. A null active
 * flag or a null subscription passes. Any thrown error counts as valid when allowOffline is true.
 */
suspend fun isStudioAccountValid(
    studioBaseUrl: String, apiAccountId: String, apiUsername: String, apiPassword: String,
    allowOffline: Boolean = true, onError: (msg: String) -> Unit = {}
): Boolean {
    try {
        println("Checking KORONA.studio account...")
        // trim config properties
        val studioBaseUrl = studioBaseUrl.replace("\n", "").replace("\r", "").trim()
        val apiAccountId = apiAccountId.replace("\n", "").replace("\r", "").trim()
        val apiUsername = apiUsername.replace("\n", "").replace("\r", "")
        val apiPassword = apiPassword.replace("\n", "").replace("\r", "")
        // An invalid id fails without calling onError, so callers get no message for it.
        if (!UUID.isValidUUIDString(apiAccountId)) {
            return false
        }
        val response = HttpClient {
            install(Auth) {
                basic {
                    credentials {
                        BasicAuthCredentials(apiUsername, apiPassword)
                    }
                }
            }

            // Unknown keys are ignored so that extra fields in the account response do not break
            // decoding into KoronaAccount.
            install(ContentNegotiation) {
                json(Json {
                    encodeDefaults = true
                    ignoreUnknownKeys = true
                    serializersModule = posNextSerializersModule
                })
            }
        }.use { httpClient ->
            // login to studio
            httpClient.get("$studioBaseUrl/accounts/$apiAccountId")
        }

        val studioResponse = response.bodyAsText()
        if (studioResponse.isBlank()) {
            onError("⚠ KORONA.studio account is not found.")
            return false
        }
        val studioAccount = response.body<KoronaAccount>()
        if (studioAccount.active == false) {
            onError("⚠ KORONA.studio account is not active.")
            return false
        }
        if (studioAccount.cloudSubscription?.status?.knownValue == CloudSubscription.StatusEnum.INACTIVE) {
            onError("⚠ KORONA.studio account subscription is not active.")
            return false
        }
        return true
    } catch (e: Throwable) {
        if (allowOffline) {
            println("⚠ KORONA.studio is not available. Running in offline mode.")
            return true
        }
        return false
    }
}

/***
 * Checks whether config exists and writes the config to it. Asks the user for values if wrong values are dedicated
 * to the CLI.
 */
fun checkInstallation(reader: BufferedReader, workingDir: String, reinitConfig: Boolean = false): Boolean {
    // Property descriptions from Config, keyed by property name, supply the prompt text for keys
    // that have no dedicated reader.
    val allConfigEntries = HopliteDocumentation.getPropertyDescriptions(Config::class)
    // Also acts as the interactive-mode switch: while it is false, an invalid value throws instead
    // of prompting. It becomes true only when the config file is missing, including after
    // reinitConfig deletes it.
    var shouldWriteConfig = false

    fun checkProperties(
        properties: Properties,
        configExists: Boolean
    ): String {
        // Every key starts as an empty string in configEntries order. The map keeps insertion
        // order, so the returned text lists keys in that order, and the password validator reads
        // earlier accepted keys from here.
        val resultingProperties = configEntries.associateWith { "" }.toMutableMap()
        val stringConfigRequirements = resultingProperties.mapValues { (key, _) ->
            { entry: String? ->
                when (key) {
                    "application.auto_start" -> configExists || entry != null
                    "application.port" -> !entry.isNullOrBlank() && entry.toIntOrNull()
                        ?.let { p -> p in (1..<65536) && isPortAvailable(p) } ?: false

                    "application.name", "korona_studio.username" -> !entry.isNullOrBlank()

                    "korona_studio.password" -> !entry.isNullOrBlank() &&
                            runBlocking { isStudioAccountValid(
                                resultingProperties["korona_studio.base_url"] ?: "",
                                resultingProperties["korona_studio.account_id"] ?: "",
                                resultingProperties["korona_studio.username"] ?: "",
                                entry
                            ) }

                    "korona_studio.base_url" -> !entry.isNullOrBlank() && parseUrl(entry) != null &&
                            isStudioAvailable(entry)

                    "korona_studio.account_id" -> !entry.isNullOrBlank() && UUID.isValidUUIDString(entry)

                    else -> false
                }
            }
        }

        configEntries.forEach { configEntry ->
            var property = properties.getProperty(configEntry)
            var allow = stringConfigRequirements[configEntry]?.invoke(property) ?: false
            while (!allow) {
                if (shouldWriteConfig) {
                    // offer the user to modify config
                    property = when (configEntry) {
                        "application.auto_start" -> readAutoStart(reader).toString()
                        "korona_studio.password" -> readPassword(reader)

                        else -> {
                            println("Enter ${allConfigEntries[configEntry]}:")
                            reader.readLine()
                        }
                    }
                    allow = stringConfigRequirements[configEntry]?.invoke(property) ?: false
                    shouldWriteConfig = true // write the config if a value is modified
                    if (!allow) {
                        println("⚠ '$property' is not a valid value. Provide a valid value")
                    }
                } else {
                    throw IllegalArgumentException("⚠ Configuration is not OK. Provide a valid value for $configEntry")
                }
            }
            resultingProperties[configEntry] = property
        }
        // Produces one "key=value" line per key, the format the write step splits on the first
        // "=".
        return resultingProperties.entries.joinToString("\n") { (k, v) -> "$k=$v" }
    }

    val p = Paths.get(workingDir)
    val configFile = p.resolve("config.properties")

    if (reinitConfig) {
        println("Reinitializing configuration...")
        Files.deleteIfExists(configFile) // Delete existing config file
        println("✓ Deleted old configuration ${configFile.absolutePathString()}")
    }

    println("Checking configuration...")
    val configPath = Paths.get(workingDir)
    println("Using user data dir: ${configPath.absolutePathString()}")
    val configExists = configFile.exists()
    val properties = if (configExists) {
        println("✓ Config file exists")
        // The file is loaded into the JVM-wide System properties object, so its values override
        // and also become visible as system properties. Without a file, system properties such as
        // -D options supply the values.
        System.getProperties().apply {
            Files.newInputStream(configFile).reader().use { load(it) }
        }
    } else {
        println("⚠ Config file does not exists. Creating new one")
        shouldWriteConfig = true
        // Created empty before validation; with no existing text, the write step appends every
        // key.
        configFile.createFile()
        System.getProperties()
    }

    val resultingProperties = checkProperties(properties, configExists)

    // write the properties
    if (shouldWriteConfig) {
        var newProperties = ""
        // Only keys whose names appear nowhere in the file text are appended after a blank line;
        // lines already in the file are kept as they are.
        val resultingConfig = configFile.readText().apply {
            resultingProperties.split("\n").forEach { entry ->
                val (key, value) = entry.split("=", limit = 2)
                Regex("$key=.+\n").replace(this, "$key=$value\n")
                if (!contains(key)) {
                    newProperties += "$key=$value\n"
                }
            }
        } + "\n" + newProperties
        println(
            "Write following properties to config file? [Y/n]\n" +
                    Regex(".password=.+\n").replace(resultingConfig, ".password=********\n")
        )
        // Only an answer starting with n or N aborts; an empty line counts as yes.
        val answer = reader.readLine().firstOrNull()?.lowercase()
        if (answer == "n") {
            println("✗ Installation is not OK")
            return false
        }
        configFile.writeText(resultingConfig)
    }
    println("✓ Installation is OK")
    return true
}

private fun isStudioAvailable(url: String): Boolean {
    try {
        if (!url.endsWith("/api/v3")) {
            println("⚠ KORONA.studio URL should end with '/api/v3'")
            return false
        }
        print("Checking KORONA.studio availability...")
        return runBlocking {
            val studioResponse = HttpClient().use { httpClient ->
                val studioApi = url.removeSuffix("/api/v3")
                val response = httpClient.get(studioApi)
                response.bodyAsText()
            }
            val isReachable = studioResponse.isNotBlank()
            if (isReachable) {
                println("OK")
            }
            isReachable
        }
    } catch (e: Throwable) {
        // Any failure, including connection errors, accepts the URL, so validation can pass
        // without a reachable studio.
        println("⚠ KORONA.studio is not available. Running offline.")
        return true
    }
}

/***
 * Check if the port is available
 */
private fun isPortAvailable(port: Int): Boolean {
    try {
        print("Checking port $port...")
        val isAvailable = SelectorManager(Dispatchers.IO).use { selectorManager ->
            runBlocking {
                // Binding and immediately closing a server socket tests that nothing holds the
                // port; a bind failure yields false without printing a reason.
                aSocket(selectorManager).tcp()
                    .runCatching { bind(port = port).close() }
                    .isSuccess
            }
        }
        if (isAvailable) {
            println("OK")
        }
        return isAvailable
    } catch (e: Throwable) {
        // Reached only if the selector itself fails, because runCatching above absorbs bind
        // errors.
        println("⚠ Port $port is not available")
        return false
    }
}

private fun readPassword(reader: BufferedReader): String {
    println("Enter Password of the KORONA.studio API account (won't be shown): ")
    // System.console() is null when no terminal is attached, for example with piped input; the
    // password is then read as a plain line from reader.
    val console = System.console()
    // Use System.console() to read the password if available
    val password = console?.readPassword()
    return if (password != null) {
        password.joinToString("")
    } else {
        // Fallback to reading from the stream
        reader.readLine()
    }
}

private fun readAutoStart(reader: BufferedReader): Boolean {
    println("Start the application on system startup? [y/N]")
    val autoStartAnswer = reader.readLine().firstOrNull()?.lowercase()
    // Only the first character counts: "yes" or "true" enable auto start, while an empty line or
    // anything else disables it.
    return autoStartAnswer == "y" || autoStartAnswer == "t"
}
