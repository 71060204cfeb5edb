/*
 * Builds developer-portal docs by starting the application in dev mode with in-memory SQLite
 * databases, set through system properties, then serving it on an embedded Netty server with
 * Swagger UI installed. When the server signals ready, the server and port are handed to
 * writeOpenApiJson. After the blocking start returns or throws, the AsyncAPI YAML and JSON schema
 * are generated from the client and server message serializers, a download section is appended to
 * release.md, and the receipt JSON schema is written. Every output shares one Json configuration
 * and the version parsed from the arguments. Cleanup then shuts down the databases and deletes the
 * created working files.
 */
@file:JvmName("ApiDocsGenerate")

package net.selsania.korona.pos.next.app.backend.utils.docs

import io.ktor.server.application.ServerReady
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.appendText
import kotlin.io.path.deleteRecursively
import kotlin.io.path.writeText

import net.selsania.korona.pos.cloud.integration.jss.encodeToSchema
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.AuthKeyLocation
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.AuthType
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.applicationModule
import net.selsania.korona.pos.next.app.bootstrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.UUIDONE
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.shared.docs.AsyncAPI
import net.selsania.korona.pos.next.shared.docs.installSwaggerUI
import net.selsania.korona.pos.next.shared.utils.initializeLoggers

/**
 * Tag names that get a description in the Swagger UI setup below.
 */
const val SWAGGER_UI_TAG_SERVICE = "service"

const val SWAGGER_UI_TAG_AUTH = "auth"
const val SWAGGER_UI_TAG_MASTER_DATA = "master-data"
const val SWAGGER_UI_TAG_CONFIGURATION = "configuration"
const val SWAGGER_UI_TAG_INFO = "info"

/**
 * Read once, when the file's class initializes, from a path relative to the working directory, so
 * a missing file fails before main runs. Lines are joined with a newline plus four spaces, and
 * trimMargin below strips only lines that start with the || prefix, so these continuation lines
 * keep that indent.
 */
private val introductionMD = Files.readAllLines(Paths.get("docs/asyncapi-docs/introduction.md"), Charsets.UTF_8).joinToString("\n    ")

/**
 * Generates the OpenAPI, AsyncAPI and print schema docs into the default output folder.
 */
fun main(args: Array<String>) {
    apiDocsGenerate(args)
}

/**
 * ExperimentalPathApi is needed for the deleteRecursively calls in the cleanup; outputFolder is
 * resolved against the working directory.
 */
@OptIn(ExperimentalPathApi::class)
fun apiDocsGenerate(args: Array<String>, outputFolder: String = "build/developer-portal") {
    // The same instance is passed to Swagger UI, AsyncAPI and receipt-schema generation, so all
    // three outputs use the same indentation, defaults handling and serializers module.
    val jssJson = Json {
        prettyPrintIndent = "  "
        prettyPrint = true

        ignoreUnknownKeys = true
        isLenient = true

        coerceInputValues = true

        encodeDefaults = true

        serializersModule = posNextSerializersModule
    }

    // Run the application in dev mode with in-memory databases
    System.setProperty("MODE", "DEV")
    // The SQLite URLs name in-memory databases with a shared cache, so connections within this
    // process see the same data and nothing is written to disk.
    System.setProperty(
        "PROPERTIES",
        """
        korona_studio.base_url=http://127.0.0.1:80
        korona_studio.account_id=$UUIDONE
        korona_studio.username=foo
        korona_studio.password=bar
        application.port=8080
        application.name=test
        application.mode=${Mode.DEV},
        database.master_data.url=jdbc:sqlite:file:master_data?mode=memory&cache=shared&journal_mode=WAL&synchronous=OFF
        database.core.url=jdbc:sqlite:file:core?mode=memory&cache=shared&journal_mode=WAL&synchronous=OFF
    """.trimIndent()
    )
    // These run only after the properties above are set, and the cleanup at the end relies on the
    // Bootstrap.posNext they prepare.
    logger = initializeLoggers()
    bootstrap = Bootstrap()
    Bootstrap.reinit()

    val outputFolderPath = Paths.get(outputFolder)
    Files.createDirectories(outputFolderPath)

    //### Generate Open Api
    logger.info("Generate open api swagger docs...")
    // The first argument starting with "version=" wins. For example, "version=2.4.0" gives
    // "2.4.0", and with no such argument the value is "unspecified".
    val version = args.firstOrNull { it.startsWith("version=") }?.substringAfter("version=") ?: "unspecified"

    // This fixed port is used both for Netty and for writeOpenApiJson, so both must agree.
    val port = 5678

    val server = embeddedServer(
        Netty,
        module = {
            applicationModule()
            installSwaggerUI(
                title = "KORONA.pos-next API v1",
                version = version,
                tosUrl = "https://support.vendor.example/agb/",
                jssJson = jssJson
            ) {
                server {
                    description = "Endpoint to the root of API."
                }
                securityScheme(name = "pos-bearer-auth") {
                    type = AuthType.API_KEY
                    location = AuthKeyLocation.HEADER
                }

                tag(SWAGGER_UI_TAG_AUTH) { description = "Initial auth and unauth methods" }
                tag(SWAGGER_UI_TAG_CONFIGURATION) { description = "Configuration for the primary workflow" }
                tag(SWAGGER_UI_TAG_SERVICE) { description = "Service that is used for primary workflow" }
                tag(SWAGGER_UI_TAG_MASTER_DATA) { description = "Master data that is stored locally from backoffice (totally optional)" }
                tag(SWAGGER_UI_TAG_INFO) { description = "Information about the application (totally optional)" }

                // Segments are joined with "/" and matched by substring. For example,
                // ["pos-next","v1","articles"] becomes "pos-next/v1/articles" and is kept, while
                // "pos-next/v1/ws/pos" is dropped because it contains "ws".
                pathFilter = { _, path ->
                    val stringPath = path.joinToString("/") { it }
                    stringPath.contains("v1") &&
                            !stringPath.contains("ws") &&
                            !stringPath.contains("logo") &&
                            !stringPath.contains("background-login")
                }
            }
        },
        port = port
    )
    // runBlocking holds the ready-event thread until writeOpenApiJson has finished.
    server.monitor.subscribe(ServerReady) {
        runBlocking {
            writeOpenApiJson(outputFolder, server, port)
        }
    }
    // start(true) blocks this thread, so the AsyncAPI steps run only after the server stops or
    // start throws. Any exception is discarded so the remaining docs are still generated.
    try {
        server.start(true)
    } catch (_: Exception) {
    }

    //### Generate Async API ###
    logger.info("Generate async api docs...")
    val asyncApi = AsyncAPI
    // Each interpolated block sits behind the || margin, which trimMargin removes, and trimEnd
    // drops the trailing newline left by the closing line of the literal.
    val asyncApiSpec = asyncApi.generateSpec(
        title = "KORONA.pos-next API",
        description = """
            ||$introductionMD
            ||$requestMissingInformationResponseMD
            ||$subscriptionUpdateMD
            """.trimMargin("||").trimEnd(),
        version = version,
        tosUrl = "https://support.vendor.example/agb/",
        websocketHost = "127.0.0.1/pos-next/v1/ws/pos",
        sendSerializer = ClientSendable.serializer(),
        receiveSerializer = ServerSendable.serializer(),
        additionalReferenceSerializers = emptyList(),
        jssJson = jssJson
    )

    val asyncApiSpecPath = Paths.get("$outputFolder/asyncapi.yaml")
    // Both AsyncAPI files end with the platform line separator.
    asyncApiSpecPath.writeText(asyncApiSpec.asyncApiSpec + System.lineSeparator())
    val asyncApiJsonSchemaPath = Paths.get("$outputFolder/asyncapi-schema.json")
    asyncApiJsonSchemaPath.writeText(asyncApiSpec.jsonSchema + System.lineSeparator())

    //### Generate Release markdown update to path ###
    logger.info("Add release markdown...")
    val releasePath = Paths.get("$outputFolder/release.md")
    // appendText adds to whatever release.md already holds. The literal starts with a blank line,
    // which separates the new section from that content, and each line is trimmed so the literal's
    // indentation is dropped. For example, version 2.4.0 links to app-2.4.0-all.jar.
    releasePath.ensureExistence()
    releasePath.appendText(
        """
        
        ### Download
        
        [Server Download](https://download.vendor.example/public.php/dav/files/SHARE_TOKEN/app-$version-all.jar)
        """.lineSequence().map { it.trim() }.joinToString("\n")
    )

    logger.info("Generate print next json schemas...")
    //### Generate Receipt Get json schema ###
    val printNextReceiptSchema = jssJson.encodeToSchema(
        serializer = Receipt.serializer(),
        false,
        schemaRef = "/components/schemas/${Receipt.serializer().descriptor.serialName}"
    )

    // The receipt schema above uses the shared Json and a reference built from Receipt's serial
    // name under /components/schemas/; it is written with a plain "\n" ending.
    val printReceiptSchemaPath = Paths.get("$outputFolder/print-next-receipt-schema.json")
    printReceiptSchemaPath.writeText(printNextReceiptSchema + "\n")

    //### End generation
    logger.info("Api docs generate finished!")

    //Cleanup
    try {
        // Databases are shut down before the account working directory, logs directory and
        // launcher.db are deleted. Only IOException is caught and logged, so any other exception
        // propagates out of apiDocsGenerate.
        Bootstrap.posNext.shutdownWithDatabases()
        Bootstrap.posNext.accountWorkingDir.deleteRecursively()
        Bootstrap.posNext.resolveWorkingDir("logs").deleteRecursively()
        Files.deleteIfExists(Bootstrap.posNext.resolveWorkingDir("launcher.db"))
    } catch (_: IOException) {
        logger.info("Failed to delete created files for ${Bootstrap.posNext.accountId}")
    }
}
