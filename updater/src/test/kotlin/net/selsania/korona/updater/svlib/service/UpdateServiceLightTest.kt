package net.selsania.korona.updater.svlib.service

import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.isExecutable
import kotlin.io.path.isSymbolicLink
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import net.selsania.korona.update.enums.PosMacro
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.update.enums.CommandProcessingState
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileList
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.db.entities.ServiceMessageTable
import net.selsania.korona.updater.shared.models.PosConfig
import net.selsania.korona.updater.shared.models.UpdateServiceConfig
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.fail
import pos.next.stubs.updateserver.PROXY_PACKAGE
import pos.next.stubs.updateserver.UpdateServerStandIn
import pos.next.stubs.updateserver.type

/**
 * The update client as the server starts it (UpdateServiceLightImpl), against the update-server
 * stand-in on 127.0.0.1, which drives each command.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class UpdateServiceLightTest {
    /**
     * Holds the data files, launcher.db, downloads, JREs and service programs; every command
     * target in these tests resolves against it.
     */
    private val appDir: Path = Files.createTempDirectory("pos-app")
    private val standIn = UpdateServerStandIn(dataDir = Files.createTempDirectory("update-server").toFile())
    private val pos = UUID.randomUUID().toString()
    /**
     * A CopyOnWriteArrayList, so additions from macroCallback and reads in test 7 need no extra
     * locking.
     */
    private val macros = CopyOnWriteArrayList<PosMacro>()
    private val storedCommandId = UUID.randomUUID()
    private lateinit var client: UpdateServiceLightImpl
    /**
     * Starts as the construction time; test 1 resets it when the first PosInfo arrives.
     */
    private var connectedAt = System.nanoTime()
    /**
     * Opening a socket on port 0 gets a free port from the OS; the socket is closed at once so the
     * number can be handed to the client as its redirect port.
     */
    private val redirectPort = ServerSocket(0).use { it.localPort }

    @BeforeAll
    fun start() {
        // Both properties are set before the client is constructed at the end of start.
        System.setProperty("updater.serviceRedirectPort", redirectPort.toString())
        System.setProperty("updater.routeProbeHost", "127.0.0.1")
        // Four .txt files and one .log file sit directly in data, while sub/e.txt lies one level
        // deeper; test 2's depth and regex filter and test 5's directory upload rely on this
        // layout.
        listOf("a.txt", "b.txt", "c.txt", "d.log", "sub/e.txt").forEach { name ->
            appDir.resolve("data/$name").also { it.parent.createDirectories() }.writeText("content of $name")
        }
        // a command that a previous run stored and never finished
        val db = appDir.resolve("launcher.db").toString()
        // The database is initialized and seeded before the client exists, so test 1 can see the
        // stored command run on first connect as a FileListResponse carrying storedCommandId.
        EmbeddedDatabase.initialize(db)
        CommandTable.toDao(RequestFileList(storedCommandId, "data", 1)).save()

        // Three seconds is short enough that the first login token has expired by test 3, which
        // then expects a second login.
        standIn.tokenTtl = Duration.ofSeconds(3)
        // start returns the base URL; updateProxyBaseUrl appends "/kup" to it.
        val base = standIn.start()
        val config = UpdateServiceConfig(
            posTypeIdentifier = "POS_NEXT",
            appBaseDir = appDir,
            updateServiceType = UpdateServiceType.SERVICE_PROGRAM_LITE,
            posConfig = PosConfig(
                cloudBaseUrl = base,
                cloudAccountEmail = "owner@example.com",
                cloudPosUid = UUID.fromString(pos),
                cloudAccountUid = UUID.randomUUID(),
            ),
            updateProxyBaseUrl = URL("$base/kup"),
        )
        // alternativeDatabasePath points the client at the same launcher.db that start initialized
        // and seeded.
        client = UpdateServiceLightImpl(
            config = config,
            macroCallback = { macros.addAll(it) },
            enableServicePrograms = true,
            alternativeDatabasePath = db,
        )
    }

    @AfterAll
    fun stop() {
        client.close()
        standIn.close()
    }

    /**
     * Waits up to 30 seconds for a message of the given type from this POS that also satisfies
     * match. A null from awaitMessage becomes a test failure through fail, so callers always get
     * an object.
     */
    private fun await(type: String, match: (JsonObject) -> Boolean = { true }): JsonObject =
        runBlocking { standIn.awaitMessage(pos, Duration.ofSeconds(30)) { it.type == type && match(it) } }
            ?: fail("no $type from the POS")

    /**
     * Sends a command of the given type to this POS and returns the id standIn assigned; fails the
     * test if the POS is not connected.
     */
    private fun command(type: String, body: JsonObject = JsonObject(emptyMap())): UUID =
        runBlocking { standIn.send(pos, type, body) } ?: fail("POS not connected")

    /** The final ProgressUpdate (SUCCESS or FAILED) of a command, optionally with a given message. */
    private fun result(commandId: UUID, message: String? = null): JsonObject = await("ProgressUpdate") {
        // IN_PROGRESS updates are passed over, so the first update with another state is taken.
        // With a message such as "Deleted", only a final update carrying that text matches.
        it.str("commandId") == commandId.toString() && it.str("state") != "IN_PROGRESS" &&
            (message == null || it.str("message") == message)
    }

    /**
     * Only string primitives pass, so numbers, booleans and JsonNull give null; boolean fields are
     * therefore read through toString or jsonPrimitive.content, as in tests 2 and 8.
     */
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.obj(key: String) = this[key]!!.jsonObject
    private fun JsonObject.arr(key: String) = this[key]!!.jsonArray.map { it.jsonObject }

    /**
     * Null values leave the key out, and JSON elements, booleans and numbers keep their JSON type.
     * Anything else, such as a UUID, is written as its toString.
     */
    private fun body(vararg fields: Pair<String, Any?>) = buildJsonObject {
        fields.forEach { (key, value) ->
            when (value) {
                null -> {}
                is JsonElement -> put(key, value)
                is Boolean -> put(key, value)
                is Number -> put(key, value)
                else -> put(key, value.toString())
            }
        }
    }

    /**
     * Registers the bytes with standIn and builds a DownloadCommand body whose checksum is their
     * SHA-256 hex. The pairs in more are put after the defaults, so "unzip" to true or "overwrite"
     * to true replaces the false written first.
     */
    private fun download(bytes: ByteArray, target: String, vararg more: Pair<String, Any?>): JsonObject {
        val fileId = standIn.addFile(bytes)
        return body("fileId" to fileId, "target" to target, "checksum" to DigestUtils.sha256Hex(bytes), "unzip" to false, "overwrite" to false, *more)
    }

    @Test
    @Order(1)
    fun `logs in, connects, sends its PosInfo and runs the stored command`() {
        // The unsolicited PosInfo sent after connecting marks the connection time that test 3
        // uses.
        val posInfo = await("PosInfo") { it.str("posId") == pos }
        connectedAt = System.nanoTime()
        assertEquals("SERVICE_PROGRAM_LITE", posInfo.str("updateServiceType"))
        assertTrue(posInfo["updateServiceFeatures"]!!.jsonArray.map { it.jsonPrimitive.content }
            .containsAll(listOf("FILE_LIST", "FILE_DOWNLOAD", "FILE_UPLOAD", "ALTER_FILE", "MODIFY_JRE", "SERVICE_PROGRAM_MODIFY")))
        // One login so far; test 3 expects a second one.
        assertEquals(1, standIn.logins[pos])
        await("RequestServiceProgramInstallInfo")
        await("FileListResponse") { it.str("commandId") == storedCommandId.toString() }

        val requested = command("RequestPosInfo")
        val answer = await("PosInfo") { it.str("commandId") == requested.toString() }
        assertTrue(answer.obj("systemInfo").obj("diskSpace")["free"]!!.jsonPrimitive.content.toLong() > 0)
        // The regex needs two dot-separated numbers, e.g. "2.35".
        assertTrue(answer.obj("systemInfo").obj("operatingSystem").obj("extraInfo").str("glibcVersion")!!.matches(Regex("\\d+\\.\\d+")))
    }

    @Test
    @Order(2)
    fun `lists files by page, sort and name pattern`() {
        // With pageSize 2 and regex .*\.txt, the three .txt files in data match, while d.log and
        // the folder sub do not. Sorted by NAME descending they are c, b, a, so page 1 holds c.txt
        // and b.txt and page 2 holds a.txt, giving totalResults 3 and totalPages 2.
        fun page(n: Int) = command(
            "RequestFileList",
            body("folder" to "data", "depth" to 1, "page" to n, "pageSize" to 2, "fileFilterRegex" to ".*\\.txt", "sortBy" to "NAME", "sortDirection" to "DESCENDING")
        ).let { id -> await("FileListResponse") { it.str("commandId") == id.toString() } }

        val first = page(1)
        val children = first.arr("fileList").single().arr("children")
        assertEquals(listOf("c.txt", "b.txt"), children.map { it.str("name") })
        // executable is a boolean primitive, for which str would return null, so it is compared
        // through toString.
        assertEquals("false", children.first().obj("attributes")["executable"].toString())
        assertEquals(3, first["totalResults"]!!.jsonPrimitive.int)
        assertEquals(2, first["totalPages"]!!.jsonPrimitive.int)
        val second = page(2).arr("fileList").single()
        assertEquals("data", second.str("path"))
        assertEquals(listOf("a.txt"), second.arr("children").map { it.str("name") })
    }

    @Test
    @Order(3)
    fun `downloads after a token refresh, makes the file executable and runs the follow-up`() {
        // the first token has run out by now: the download's 401 makes the client log in again
        Thread.sleep(maxOf(0, 4_500 - (System.nanoTime() - connectedAt) / 1_000_000))
        // The sleep above waits until 4500 ms after connectedAt. For example, with 1200 ms already
        // elapsed it sleeps 3300 ms, which is past the 3-second TTL. The new one-hour TTL keeps
        // the second token valid for the remaining tests.
        standIn.tokenTtl = Duration.ofHours(1)
        val script = "#!/bin/sh\necho tool\n".toByteArray()
        // The follow-up is an AlterFileCommand carried inside the download body; it moves
        // dl/tool.sh to dl/bin/tool.sh, which the asserts at the end check.
        val followUp = body("type" to "${PROXY_PACKAGE}AlterFileCommand", "commandId" to UUID.randomUUID(), "target" to "dl/tool.sh", "moveTo" to "dl/bin/tool.sh")
        val id = command("DownloadCommand", download(script, "dl/tool.sh", "makeExecutable" to true, "followUpCommands" to JsonArray(listOf(followUp))))

        assertEquals("SUCCESS", result(id).str("state"))
        // The second login comes from the 401 caused by the expired token.
        assertEquals(2, standIn.logins[pos])
        assertEquals("SUCCESS", result(UUID.fromString(followUp.str("commandId"))).str("state"))
        val moved = appDir.resolve("dl/bin/tool.sh")
        assertEquals(String(script), moved.readText())
        // The mode set by makeExecutable on the download is still present at the file's new path.
        assertTrue(moved.isExecutable())
        assertFalse(appDir.resolve("dl/tool.sh").exists())
    }

    @Test
    @Order(4)
    fun `unpacks archives, redeploys, and refuses a wrong checksum, an existing target or one outside the folder`() {
        // All entries are put before any data is written, and each putNextEntry closes the
        // previous entry. The content therefore goes only into the last entry, and "app/" stays an
        // empty directory entry.
        fun zip(vararg entries: String, content: String) = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)) }; zip.write(content.toByteArray()); zip.closeEntry() }
        }.toByteArray()
        // The target name ends in "zip", so download unzips into the target's parent pkg.
        // app/run.txt lands at pkg/app/run.txt, and pkg/app.zip itself is never written.
        assertEquals("SUCCESS", result(command("DownloadCommand", download(zip("app/", "app/run.txt", content = "run"), "pkg/app.zip", "unzip" to true))).str("state"))
        assertEquals("run", appDir.resolve("pkg/app/run.txt").readText())
        // again over it, from an archive without directory entries
        val redeploy = download(zip("app/run.txt", content = "run 2"), "pkg/app.zip", "unzip" to true, "overwrite" to true)
        // Archive targets skip the checksum comparison in download, so this archive is fetched and
        // extracted over the earlier one.
        assertEquals("SUCCESS", result(command("DownloadCommand", redeploy)).str("state"))
        assertEquals("run 2", appDir.resolve("pkg/app/run.txt").readText())
        // a tar.gz without directory entries into a target two folders that don't exist yet
        val tgz = ByteArrayOutputStream().also { out ->
            TarArchiveOutputStream(GzipCompressorOutputStream(out)).use { it.putArchiveEntry(TarArchiveEntry("a/b/c.txt").also { e -> e.size = 1 }); it.write(1); it.closeArchiveEntry() }
        }.toByteArray()
        // The name t.tar.gz does not end in "zip", so download takes the tar branch with
        // compressor detection. mkdirs creates tgz/x, and the entry lands at tgz/x/a/b/c.txt.
        assertEquals("SUCCESS", result(command("DownloadCommand", download(tgz, "tgz/x/t.tar.gz", "unzip" to true))).str("state"))
        assertTrue(appDir.resolve("tgz/x/a/b/c.txt").exists())

        // a target outside the working folder gets no answer and no file
        val outside = "../${appDir.fileName}-outside.bin"
        // download rejects a target that resolves outside appBaseDir before fetching anything.
        val refused = command("DownloadCommand", download("z".toByteArray(), outside))
        // Null after 2 seconds means no message with this commandId reached standIn.
        assertNull(runBlocking { standIn.awaitMessage(pos, Duration.ofSeconds(2)) { it.str("commandId") == refused.toString() } })
        assertFalse(appDir.resolve(outside).exists())

        // Sixty-four zeros have the length of a SHA-256 hex digest but differ from the digest of
        // "x", so the download fails after fetching. The finally block in download deletes the
        // temp file, and nothing reaches dl/wrong.txt.
        val wrong = download("x".toByteArray(), "dl/wrong.txt").let { JsonObject(it + ("checksum" to JsonPrimitive("0".repeat(64)))) }
        assertEquals("Checksum mismatch!", result(command("DownloadCommand", wrong)).str("message"))
        assertFalse(appDir.resolve("dl/wrong.txt").exists())

        // data/a.txt already exists with other content and overwrite is false, so the command
        // fails and the original text stays.
        val existing = command("DownloadCommand", download("y".toByteArray(), "data/a.txt"))
        assertEquals("Target path exists, but no overwrite option was set!", result(existing).str("message"))
        assertEquals("content of a.txt", appDir.resolve("data/a.txt").readText())
    }

    @Test
    @Order(5)
    fun `uploads a file and a directory as zip, reporting progress`() {
        // standIn stores each upload under the key "$pos/$commandId".
        val file = command("RequestFileUpload", body("file" to "data/a.txt"))
        await("ProgressUpdate") { it.str("commandId") == file.toString() && it.str("message") == "Client upload finished!" }
        assertEquals("content of a.txt", standIn.uploads["$pos/$file"]!!.readText())
        // the body's bytes as sent make the first half of the progress
        await("ProgressUpdate") { it.str("commandId") == file.toString() && it.str("message") == "Uploading..." && it.obj("progress").str("current") == "0.5000" }

        val dir = command("RequestFileUpload", body("file" to "data/sub"))
        await("ProgressUpdate") { it.str("commandId") == dir.toString() && it.str("message") == "Client upload finished!" }
        // A directory is uploaded as a zip whose entry names are relative to that directory, so
        // sub/e.txt appears as e.txt.
        ZipInputStream(standIn.uploads["$pos/$dir"]!!.inputStream()).use { zip ->
            assertEquals("e.txt", zip.nextEntry!!.name)
            assertEquals("content of sub/e.txt", String(zip.readBytes()))
        }

        val missing = command("RequestFileUpload", body("file" to "data/none.txt"))
        assertEquals("File data/none.txt not found or read protected!", result(missing).str("message"))
    }

    @Test
    @Order(6)
    fun `moves and extracts, then deletes a file`() {
        // This archive is written straight into appDir, not downloaded, and holds the single entry
        // inner.txt.
        val tar = appDir.resolve("arch/x.tar.gz").also { it.parent.createDirectories() }
        TarArchiveOutputStream(GzipCompressorOutputStream(Files.newOutputStream(tar))).use { out ->
            val bytes = "inner".toByteArray()
            out.putArchiveEntry(TarArchiveEntry("inner.txt").also { it.size = bytes.size.toLong() })
            out.write(bytes)
            out.closeArchiveEntry()
        }
        // With moveTo and unzip, the archive leaves arch and its content ends up extracted under
        // arch2.
        val extract = command("AlterFileCommand", body("target" to "arch/x.tar.gz", "moveTo" to "arch2/x.tar.gz", "unzip" to true))
        assertEquals("SUCCESS", result(extract).str("state"))
        assertEquals("inner", appDir.resolve("arch2/inner.txt").readText())
        assertFalse(tar.exists())

        assertEquals("Deleted", result(command("AlterFileCommand", body("target" to "arch2", "delete" to true))).str("message"))
        assertFalse(appDir.resolve("arch2").exists())
        // The second delete finds arch2 already gone and answers with this not-found message.
        assertEquals("File dose not exists.", result(command("AlterFileCommand", body("target" to "arch2", "delete" to true))).str("message"))
    }

    @Test
    @Order(7)
    fun `hands POS macros to the server's handler`() {
        // Macro names are sent as strings and reach macroCallback as PosMacro values.
        val id = command("BeanShellMacroCommand", body("macros" to JsonArray(listOf(JsonPrimitive("MACRO_RETRIEVE_MASTER_DATA")))))
        assertEquals("SUCCESS", result(id).str("state"))
        assertEquals(listOf(PosMacro.MACRO_RETRIEVE_MASTER_DATA), macros)
    }

    @Test
    @Order(8)
    fun `activates one JRE, deletes another and keeps the active one`() {
        // Each folder gets only a release file with JAVA_VERSION; ACTIVATE and DELETE below pick a
        // JRE by that version string.
        listOf("17" to "17.0.9", "21" to "21.0.1").forEach { (dir, version) ->
            appDir.resolve(".jres/jre$dir/release").also { it.parent.createDirectories() }
                .writeText("IMPLEMENTOR=\"Test\"\nJAVA_VERSION=\"$version\"\nOS_NAME=\"Linux\"\n")
        }
        assertEquals("SUCCESS", result(command("ModifyJRECommand", body("action" to "ACTIVATE", "version" to "17.0.9"))).str("state"))
        // Activation makes appDir/jdk a link to the chosen folder; toRealPath follows it, so both
        // sides compare as the same real path.
        assertTrue(appDir.resolve("jdk").isSymbolicLink())
        assertEquals(appDir.resolve(".jres/jre17").toRealPath(), appDir.resolve("jdk").toRealPath())
        // Accepts any PosInfo that lists .jres/jre17 as active; active is a boolean primitive, so
        // its content is compared with "true".
        val active = await("PosInfo") { info ->
            info.obj("systemInfo").obj("installedJREs").arr("installed").any { it.str("baseDirectory") == ".jres/jre17" && it["active"]!!.jsonPrimitive.content == "true" }
        }
        assertEquals(2, active.obj("systemInfo").obj("installedJREs").arr("installed").size)

        // jre21 is inactive and can be deleted, while the active jre17 is refused and version 8
        // was never installed.
        assertEquals("SUCCESS", result(command("ModifyJRECommand", body("action" to "DELETE", "version" to "21.0.1"))).str("state"))
        assertFalse(appDir.resolve(".jres/jre21").exists())
        assertEquals("Can not delete active JRE!", result(command("ModifyJRECommand", body("action" to "DELETE", "version" to "17.0.9"))).str("message"))
        assertEquals("ModifyJreProgressError: JRE Version 8 not found!", result(command("ModifyJRECommand", body("action" to "DELETE", "version" to "8"))).str("message"))
    }

    @Test
    @Order(9)
    fun `installs, reports, updates, deactivates, activates and removes a service program`() {
        // One id is reused by every publish and command here, so all of them concern the same
        // program.
        val serviceId = UUID.randomUUID()
        // The script writes 4711 to .service-port and the GREETING variable to greeting.txt, then
        // execs sleep 300 so the process stays running.
        val script = "echo 4711 > .service-port\necho \"\$GREETING\" > greeting.txt\nexec sleep 300\n".toByteArray()
        // With SHELL on a non-Windows system, getExecutionCmd and executionContext give "/bin/sh
        // run.sh ", keeping the trailing space because arguments is empty. Because cleanInstall is
        // false, modify compares versions.
        fun publish(version: String) = standIn.addServiceProgram(body(
            "version" to version, "serviceId" to serviceId, "name" to "echo-service", "directory" to "echo", "target" to "run.sh",
            "type" to "SERVICE", "executionProtocol" to "SHELL", "arguments" to JsonArray(emptyList()),
            "environmentVariables" to body("GREETING" to "hello"),
            "downloadCommands" to JsonArray(listOf(download(script, "run.sh", "commandId" to UUID.randomUUID(), "overwrite" to true))),
            "cleanInstall" to false, "restartMode" to "NEVER", "activateAfterInstall" to true,
        ))
        publish("1.0.0")
        val config = body("fileName" to "app.properties", "content" to body("port" to "4711"))
        // The config makes modify write app.properties into the execution folder after the
        // downloads, merging port=4711 into it.
        val install = command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "INSTALL", "config" to config))
        result(install, "Service program activated!")

        // The execution base path for the directory "echo".
        val execution = appDir.resolve("service-programs/echo/execution")
        assertTrue(execution.resolve("app.properties").readText().contains("port=4711"))
        fun info() = command("RequestServiceProgramInfo").let { id -> await("ServiceProgramInfoResponse") { it.str("commandId") == id.toString() } }.arr("serviceInfo")
        // Polls up to 50 times, 200 ms apart, which is about 10 seconds. It then returns one more
        // fetch unconditionally, so the asserts that follow show what was actually reported.
        fun infoWhen(match: (JsonObject) -> Boolean): JsonObject {
            repeat(50) { info().single().takeIf(match)?.let { return it }; Thread.sleep(200) }
            return info().single()
        }
        // The wait ends once servicePort is present as a primitive, i.e. once the client reports a
        // port.
        val running = infoWhen { it["servicePort"] is JsonPrimitive }
        assertEquals("ACTIVE", running.str("state"))
        assertEquals("RUNNING", running.str("executionStatus"))
        assertEquals(4711, running["servicePort"]!!.jsonPrimitive.int)
        assertEquals("hello", execution.resolve("greeting.txt").readText().trim())
        // the service-redirect server lists the program and forwards its requests to the service's port
        val http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build()
        // Redirects are not followed, so the 302 status and its Location header can be checked
        // directly.
        fun get(path: String) = http.send(HttpRequest.newBuilder(URI("http://localhost:$redirectPort$path")).build(), HttpResponse.BodyHandlers.ofString())
        val listed = Json.parseToJsonElement(get("/sv").body()).jsonArray.single().jsonObject
        assertEquals(listOf("echo-service", "RUNNING"), listOf(listed.str("name"), listed.str("status")))
        // Everything after /sv/echo-service is appended to the service's address, localhost:4711.
        val redirect = get("/sv/echo-service/api/ping")
        assertEquals(302, redirect.statusCode())
        assertEquals("http://localhost:4711/api/ping", redirect.headers().firstValue("Location").get())
        // the forwarded path keeps a repeated segment and one named like "sv" or the service
        assertEquals("http://localhost:4711/v1/sv/v1/echo-service", get("/sv/echo-service/v1/sv/v1/echo-service").headers().firstValue("Location").get())

        // an update to an older or the same version is skipped
        fun update() = command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "UPDATE"))
        // 0.9.0 compared to 1.0.0 gives -1, so modify sends the "greater" error and returns before
        // downloading anything.
        publish("0.9.0")
        result(update(), "Current v1.0.0 is greater update v0.9.0, skipping update!")
        publish("1.0.0")
        // The versions are equal and the UPDATE body has no config, so modify returns with this
        // success message.
        result(update(), "Current v1.0.0 equal update v1.0.0, skipping update!")
        // versions with the same pre-release suffix still compare by their numbers
        publish("1.0.1-beta")
        // 1.0.1-beta is newer, so the update goes ahead. run.sh already has the published
        // checksum, so download skips it. With activateAfterInstall set, the running execution is
        // deactivated, added again and activated.
        result(update(), "Service program activated!")
        publish("1.0.0-beta")
        // 1.0.0-beta is compared against the installed 1.0.1-beta.
        result(update(), "Current v1.0.1-beta is greater update v1.0.0-beta, skipping update!")

        assertEquals("SUCCESS", result(command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "DEACTIVATE"))).str("state"))
        // Deactivation keeps the program installed, reporting INACTIVE with a CANCELLED execution.
        val stopped = infoWhen { it.str("executionStatus") == "CANCELLED" }
        assertEquals("INACTIVE", stopped.str("state"))
        assertEquals("CANCELLED", stopped.str("executionStatus"))

        assertEquals("SUCCESS", result(command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "ACTIVATE"))).str("state"))
        assertEquals(listOf("ACTIVE", "RUNNING"), infoWhen { it.str("executionStatus") == "RUNNING" }.let { listOf(it.str("state"), it.str("executionStatus")) })

        // REMOVE deletes the program's folder and its entry, so a later ACTIVATE finds no service.
        assertEquals("SUCCESS", result(command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "REMOVE"))).str("state"))
        assertTrue(info().isEmpty())
        assertFalse(appDir.resolve("service-programs/echo").exists())
        val unknown = command("ModifyServiceProgramCommand", body("serviceId" to serviceId, "action" to "ACTIVATE"))
        assertEquals("ACTIVATE failed, service not found!", result(unknown).str("message"))
    }

    @Test
    @Order(10)
    fun `reconnects after the server drops it and resends stored messages`() {
        // Counts PosInfo messages without a commandId, the ones sent on connect; a higher count
        // later shows the client reconnected.
        val posInfos = standIn.messages(pos).count { it.type == "PosInfo" && it.str("commandId") == null }
        runBlocking { standIn.disconnect(pos) }
        val stored = UUID.randomUUID()
        // The message is saved directly into ServiceMessageTable while the client is disconnected,
        // so it can only arrive by being resent after the reconnect.
        ServiceMessageTable.toDao(ProgressUpdate(stored, CommandProcessingState.SUCCESS, message = "stored")).save()

        await("PosInfo") { _ -> standIn.messages(pos).count { it.type == "PosInfo" && it.str("commandId") == null } > posInfos }
        // The stored message is delivered under its own id with its saved text.
        assertEquals("stored", result(stored).str("message"))
        assertTrue(standIn.isConnected(pos))
    }
}
