/*
 * Collects facts about the POS machine and installation and reports them to the update service
 * over a Ktor websocket. PosInfo.read is the main path: it refreshes bin/pos-info through a
 * BeanShell script and parses it, reloads ctx.posConfig, and calls PosSystemInfo.read. That call
 * gathers OSHI hardware and OS data and then InstalledJREs.read, findActiveJre, JreInfo.read and
 * JreReleaseInfo.fromFile. The sending helpers wrap command results in ProgressUpdate messages,
 * and sendServiceMessage stores any message it fails to send in ServiceMessageTable. The other
 * helpers build FileInfo trees from a parent-to-children path map and answer path containment and
 * JAR manifest questions.
 */
package net.selsania.korona.updater.shared.utils

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.sendSerialized

import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import java.time.Instant
import java.time.ZoneId
import java.util.Properties
import java.util.UUID
import java.util.jar.JarInputStream

import kotlin.io.path.exists
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.isHidden
import kotlin.io.path.relativeTo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.serialization.json.Json
import kotlinx.serialization.properties.Properties as SerialProperties

import net.selsania.korona.update.AvailableResources
import net.selsania.korona.update.ExtraInfo
import net.selsania.korona.update.FileAttributes
import net.selsania.korona.update.FileInfo
import net.selsania.korona.update.InstalledJREs
import net.selsania.korona.update.JavaRuntimePackage
import net.selsania.korona.update.JreInfo
import net.selsania.korona.update.JreReleaseInfo
import net.selsania.korona.update.OperatingSystemInfo
import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.PosSystemInfo
import net.selsania.korona.update.ProcessorInfo
import net.selsania.korona.update.Progress
import net.selsania.korona.update.enums.Architecture
import net.selsania.korona.update.enums.CommandProcessingState
import net.selsania.korona.update.enums.FileType
import net.selsania.korona.update.enums.OS
import net.selsania.korona.update.enums.OperatingSystem
import net.selsania.korona.update.enums.OperatingSystemBitness
import net.selsania.korona.update.enums.UpdateServiceFeature
import net.selsania.korona.update.interfaces.WithFollowUp
import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.update.serviceproxycommunication.service.PosInfo
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate
import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage
import net.selsania.korona.updater.shared.db.entities.ServiceMessageTable
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.PosConfig
import net.selsania.korona.updater.shared.models.PosInfoProperties
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.processors.AlterFileProcessor
import net.selsania.korona.updater.shared.processors.BeanShellMacroProcessor
import net.selsania.korona.updater.shared.processors.FileDownloadProcessor
import net.selsania.korona.updater.shared.processors.FileListProcessor
import net.selsania.korona.updater.shared.processors.FileUploadProcessor
import net.selsania.korona.updater.shared.processors.ModifyJreProcessor
import net.selsania.korona.updater.shared.processors.PosInfoProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramInfoProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramInstallInfoResponseProcessor
import net.selsania.korona.updater.shared.processors.ServiceProgramModifyProcessor

import oshi.PlatformEnum
import oshi.SystemInfo

import org.apache.commons.lang3.SystemUtils

fun URL.toBaseUrl() =
    if (port == -1) "${protocol}://${host}"
    else "${protocol}://${host}:${port}"

/**
 * Looks only in this directory and returns java.ini only if it exists, is a regular file and is
 * readable; otherwise it returns null.
 */
fun Path.findJavaIni() =
    if (Files.exists(resolve("java.ini")) && Files.isRegularFile(resolve("java.ini")) && Files.isReadable(
            resolve("java.ini")
        )
    ) {
        resolve("java.ini")
    } else null

/**
 * Builds the hardware and OS snapshot that PosInfo.read embeds. Disk figures describe the file
 * system that holds appBaseDir, and the JRE list comes from InstalledJREs.read on the same
 * directory.
 */
fun PosSystemInfo.Companion.read(appBaseDir: Path): PosSystemInfo {
    val si = SystemInfo()
    // connecting a UDP socket sends no packets; it only selects the local address used for outbound traffic
    val lanIpAddress = runCatching {
        DatagramSocket().use {
            // Resolving the host needs DNS. When offline, the address is null. The system property
            // updater.routeProbeHost replaces the public probe host.
            it.connect(InetAddress.getByName(System.getProperty("updater.routeProbeHost", "google.com")), 10002)
            // After connect, localAddress is the address of the interface that routing picked for
            // the probe host, which serves as the LAN address.
            it.localAddress.hostAddress
        }
    }.getOrNull()
    val model = si.hardware.computerSystem.model
    // Platforms other than Windows, Linux and macOS leave the OS type null.
    val system = when (SystemInfo.getCurrentPlatform()) {
        PlatformEnum.WINDOWS -> OperatingSystem.WINDOWS
        PlatformEnum.LINUX -> OperatingSystem.LINUX
        PlatformEnum.MACOS -> OperatingSystem.MACOS
        else -> null
    }
    // Any bitness other than 32 or 64 leaves the bitness null.
    val bitness = when (si.operatingSystem.bitness) {
        32 -> OperatingSystemBitness.THIRTY_TWO
        64 -> OperatingSystemBitness.SIXTY_FOUR
        else -> null
    }
    val operatingSystemInfo = OperatingSystemInfo(
        type = system,
        bitness = bitness,
        versionString = "${si.operatingSystem.family} [${si.operatingSystem.versionInfo}]",
        architecture = Architecture.CURRENT,
        extraInfo = ExtraInfo(
            glibcVersion = if (SystemInfo.getCurrentPlatform() == PlatformEnum.LINUX) findGLibCVersion() else null,
            systemBootTime = si.operatingSystem.systemBootTime,
            systemUptime = si.operatingSystem.systemUptime,
            processCount = si.operatingSystem.processCount,
            systemHostname = si.operatingSystem.networkParams.hostName,
            lanIpAddress = lanIpAddress,
            isElevated = si.operatingSystem.isElevated
        )
    )
    val processorInfo = ProcessorInfo(
        name = si.hardware.processor.processorIdentifier.name,
        logicalProcessorCount = si.hardware.processor.logicalProcessorCount,
        maxFrequency = si.hardware.processor.maxFreq
    )
    val availableSystemMemory = AvailableResources(
        free = si.hardware.memory.available,
        total = si.hardware.memory.total
    )
    // File.freeSpace and totalSpace return 0 when the path does not name a partition, so a missing
    // appBaseDir reports 0/0 instead of failing.
    val availableDiskSpace = AvailableResources(
        free = appBaseDir.toFile().freeSpace,
        total = appBaseDir.toFile().totalSpace
    )
    val installedJRes = InstalledJREs.read(appBaseDir)
    val zoneIdStr = ZoneId.systemDefault().toString()
    return PosSystemInfo(
        computerSystem = model,
        operatingSystem = operatingSystemInfo,
        processor = processorInfo,
        memory = availableSystemMemory,
        diskSpace = availableDiskSpace,
        installedJREs = installedJRes,
        timeZoneId = zoneIdStr
    )
}

private val jsonPretty by lazy { Json { ignoreUnknownKeys = true; prettyPrint = true } }

fun PosInfo.toJsonPrettyString() = jsonPretty.encodeToString(PosInfo.serializer(), this)

/**
 * Treats each subdirectory of appBaseDir/.jres that holds a "release" file as one installed JRE.
 * Each is flagged active by comparison with findActiveJre. When .jres is absent, the result has an
 * empty base directory and no entries. currentJRE always describes the JVM that runs this code.
 */
fun InstalledJREs.Companion.read(appBaseDir: Path): InstalledJREs {
    val jresBaseDir = appBaseDir.resolve(".jres").toFile()
    val activePosJre = findActiveJre(appBaseDir)
    return if (jresBaseDir.exists() && jresBaseDir.isDirectory) {
        // listFiles returns null on an I/O error, and that case falls back to an empty list.
        val installedJREsPaths = jresBaseDir
            .listFiles { file -> file != null && file.isDirectory && file.resolve("release").exists() }
            ?.let { files -> files.map { it.toPath() } } ?: emptyList()
        // The base directory is stored relative to appBaseDir, normally ".jres".
        val jreInstallDirStr = jresBaseDir.toPath().relativeTo(appBaseDir).toString()
        val jreInfos = installedJREsPaths.map { installed ->
            JreInfo.read(
                appBaseDir = appBaseDir,
                installPath = installed,
                activeJre = activePosJre
            )
        }
        InstalledJREs(
            baseDirectory = jreInstallDirStr,
            installed = jreInfos,
            currentJRE = getPosInfoRuntimePackage()
        )
    } else {
        InstalledJREs("", emptyList(), currentJRE = getPosInfoRuntimePackage())
    }
}

/**
 * Runtime lives in java.lang, so packageName is always "java.lang".
 */
fun getPosInfoRuntimePackage() = Runtime::class.java.getPackage().let { rtp ->
    JavaRuntimePackage(
        packageName = rtp.name,
        specificationTitle = SystemUtils.JAVA_SPECIFICATION_NAME,
        specificationVersion = SystemUtils.JAVA_SPECIFICATION_VERSION,
        implementationTitle = SystemUtils.JAVA_RUNTIME_NAME,
        implementationVendor = SystemUtils.JAVA_VENDOR,
        implementationVersion = SystemUtils.JAVA_VERSION
    )
}

/**
 * Blocks the calling thread until the block finishes on the IO dispatcher. Exceptions from the
 * block surface from get() wrapped in an ExecutionException.
 */
fun <T> runSuspending(block: suspend () -> T) = CoroutineScope(Dispatchers.IO)
    .future { block() }
    .get()

/**
 * Finds the JDK that the POS runs on. The default is appBaseDir/jdk, and only on Windows can
 * current_jdk.ini name another directory. The result is null unless the chosen path is a directory
 * that contains a "release" file.
 */
fun findActiveJre(appBaseDir: Path): JreInfo? {
    var activePosJdkPath = appBaseDir.resolve("jdk").toAbsolutePath()
    if (OS.CURRENT == OS.WINDOWS) {
        // on Windows current_jdk.ini may name the active JDK directory
        activePosJdkPath = appBaseDir.resolve("current_jdk.ini").toFile()
            .takeIf { it.exists() && it.isFile && it.canRead() }
            ?.let {
                // The whole text of the ini file is resolved against appBaseDir, so ".jres/jdk-17"
                // points to appBaseDir/.jres/jdk-17. When that path does not exist, the default
                // jdk path is kept.
                appBaseDir.resolve(it.readText())
                    .takeIf { p -> Files.exists(p) }
            } ?: activePosJdkPath
    }
    val activeJre =
        if (Files.isDirectory(activePosJdkPath) && Files.exists(activePosJdkPath.resolve("release"))) {
            activePosJdkPath.run {
                JreInfo.read(
                    appBaseDir = appBaseDir,
                    installPath = this
                )
            }
        } else null
    LOG.debug("findActiveJre(appBaseDir: {}) -> {}", appBaseDir, activeJre)
    return activeJre
}

/**
 * Prefers bin/java.exe when it exists and otherwise uses bin/java without checking that it exists.
 * Both paths are stored relative to appBaseDir. Activity is decided only by equal JAVA_VERSION, so
 * two installs with the same version are both marked active. With no active JRE the comparison is
 * null against a string, which gives false.
 */
fun JreInfo.Companion.read(appBaseDir: Path, installPath: Path, activeJre: JreInfo? = null): JreInfo {
    val javaBin = installPath
        .let { it.resolve("bin").resolve("java.exe") }
        .takeIf { it.exists() }
        ?: installPath.resolve("bin").resolve("java")
    val currentJreReleaseInfo = JreReleaseInfo.fromFile(installPath.resolve("release").toFile())
    return JreInfo(
        baseDirectory = installPath.relativeTo(appBaseDir).toString(),
        javaBinaryPath = javaBin.relativeTo(appBaseDir).toString(),
        release = JreReleaseInfo.fromFile(installPath.resolve("release").toFile()),
        active = activeJre?.release?.javaVersion == currentJreReleaseInfo.javaVersion
    )
}

/**
 * Reads a JDK "release" file of KEY="value" lines with java.util.Properties and strips the
 * surrounding quotes, so JAVA_VERSION="17.0.8" becomes 17.0.8. A missing key other than
 * IMPLEMENTOR_VERSION becomes the text "null" through toString(), not a null value. A missing file
 * throws, so callers check that it exists first.
 */
fun JreReleaseInfo.Companion.fromFile(jreReleaseProperties: File): JreReleaseInfo {
    val props = Properties().apply {
        FileInputStream(jreReleaseProperties).use { load(it) }
    }
    return JreReleaseInfo(
        implementor = props["IMPLEMENTOR"].toString().trim('"'),
        implementorVersion = props.getProperty("IMPLEMENTOR_VERSION", null)?.trim('"'),
        javaVersion = props["JAVA_VERSION"].toString().trim('"'),
        javaVersionDate = props["JAVA_VERSION_DATE"].toString().trim('"'),
        libc = props["LIBC"].toString().trim('"'),
        modules = props["MODULES"].toString().trim('"'),
        osArch = props["OS_ARCH"].toString().trim('"'),
        osName = props["OS_NAME"].toString().trim('"'),
        source = props["SOURCE"].toString().trim('"')
    )
}

/**
 * Unlike findJavaIni and findPosConfig, this check does not test readability; fromFile tests it
 * later.
 */
fun Path.findPosJar() =
    if (Files.exists(resolve("koronapos-client.jar")) && Files.isRegularFile(resolve("koronapos-client.jar"))) {
        resolve("koronapos-client.jar")
    } else null

/**
 * Returns null and logs a warning when bin holds no koronapos-client.jar.
 */
fun PosManifest.Companion.read(posBinDir: Path): PosManifest? {
    val posJarFile = posBinDir.findPosJar()?.toFile()
    return if (posJarFile != null) {
        PosManifest.fromFile(posJarFile)
    } else {
        LOG.warn("KORONA.pos jar file not found!")
        null
    }
}

/**
 * Returns null when the file is not a readable regular file or when reading fails. When the JAR
 * has no manifest, mf is null, and the resulting NullPointerException is caught and also gives
 * null. Attributes absent from the manifest become null fields.
 */
fun PosManifest.Companion.fromFile(posJar: File): PosManifest? =
    if (posJar.exists() && posJar.isFile && posJar.canRead())
        try {
            JarInputStream(posJar.inputStream()).use { posJar ->
                val mf = posJar.manifest
                PosManifest(
                    manifestVersion = mf.mainAttributes.getValue("Manifest-Version"),
                    archiverVersion = mf.mainAttributes.getValue("Archiver-Version"),
                    createdBy = mf.mainAttributes.getValue("Created-By"),
                    builtBy = mf.mainAttributes.getValue("Built-By"),
                    buildJdk = mf.mainAttributes.getValue("Build-Jdk"),
                    automaticModuleName = mf.mainAttributes.getValue("Automatic-Module-Name"),
                    buildNumber = mf.mainAttributes.getValue("Build-Number"),
                    copyright = mf.mainAttributes.getValue("Copyright"),
                    implementationTitle = mf.mainAttributes.getValue("Implementation-Title"),
                    implementationVendor = mf.mainAttributes.getValue("Implementation-Vendor"),
                    implementationVersion = mf.mainAttributes.getValue("Implementation-Version"),
                    mainClass = mf.mainAttributes.getValue("Main-Class"),
                    multiRelease = mf.mainAttributes.getValue("Multi-Release"),
                    productTitle = mf.mainAttributes.getValue("Product-Title")
                )
            }
        } catch (e: Exception) {
            LOG.error("Failed to read ${posJar.absolutePath}")
            null
        }
    else null

/**
 * For a command with follow-ups, only the follow-ups' IDs are collected, recursively, and not the
 * command's own ID. A null follow-up list adds nothing. [A(follow-ups B, C(follow-up D)), E] gives
 * [B, D, E]. distinct() removes repeats and keeps first-seen order. Follow-ups that are not
 * Commands throw ClassCastException.
 */
fun List<Command>.getIdsRecursive(): List<UUID> {
    val result = mutableListOf<UUID>()
    forEach { cmd ->
        when (cmd) {
            is WithFollowUp -> cmd.followUpCommands?.let { result.addAll(it.map { c -> c as Command }.getIdsRecursive()) }
            else -> result.add(cmd.commandId)
        }
    }
    return result.distinct()
}

/**
 * Reports cmd as FAILED. The IDs of its follow-up commands go out as canceledFollowUps, collected
 * by getIdsRecursive as described above. withProgress sets both values of Progress to one instead
 * of sending no progress.
 */
suspend fun DefaultClientWebSocketSession.sendProgressError(error: String, cmd: Command, withProgress: Boolean = false) =
    sendServiceMessage(
        ProgressUpdate(
            commandId = cmd.commandId,
            state = CommandProcessingState.FAILED,
            progress = when (withProgress) {
                true -> Progress(BigDecimal.ONE, BigDecimal.ONE)
                else -> null
            },
            message = error,
            ccId = cmd.ccId,
            canceledFollowUps = when (cmd) {
                is WithFollowUp -> cmd.followUpCommands?.map { it as Command }?.getIdsRecursive()
                else -> null
            }
        )
    )

/**
 * Reports SUCCESS with no progress and without setting canceledFollowUps.
 */
@Suppress("unused")
suspend fun DefaultClientWebSocketSession.sendProgressSuccess(cmd: Command, message: String? = null) =
    sendServiceMessage(
        ProgressUpdate(
            commandId = cmd.commandId,
            state = CommandProcessingState.SUCCESS,
            progress = null,
            message = message,
            ccId = cmd.ccId
        )
    )

/**
 * Each extension function compiles to a static method whose first parameter is the receiver, which
 * gives the same JVM signature as this wrapper. The distinct JvmName keeps the two from clashing.
 */
@JvmName("sendProgressErrorTo")
suspend fun sendProgressError(ws: DefaultClientWebSocketSession, message: String, command: Command, withProgress: Boolean = false) =
    ws.sendProgressError(message, command, withProgress)

@JvmName("sendProgressSuccessTo")
suspend fun sendProgressSuccess(ws: DefaultClientWebSocketSession, cmd: Command, message: String? = null) =
    ws.sendProgressSuccess(cmd, message)

@JvmName("sendServiceMessageTo")
suspend fun sendServiceMessage(ws: DefaultClientWebSocketSession, msg: ServiceMessage) = ws.sendServiceMessage(msg)

/**
 * Every message goes to both the debug log and the audit log before it is sent. A send failure is
 * not rethrown: the message is converted with ServiceMessageTable.toDao and saved to the database
 * so it can be retried later. Only a failure of the save itself reaches the caller.
 */
suspend fun DefaultClientWebSocketSession.sendServiceMessage(msg: ServiceMessage) {
    LOG.debug("Sending Service-Message: {}", msg)
    AuditLOG.info("Sending Service-Message: {}", msg)
    runCatching { sendSerialized(msg) }
        .onFailure {
            LOG.debug(
                "Failure sending ServiceMessage: {}, error: {}, Note: Message will be written to DB for later retries!",
                msg,
                it.message
            )
            ServiceMessageTable.toDao(msg).save()
        }
}

/**
 * The order matters. bin/pos-info is created if missing, the BeanShell script is run so the POS
 * can write it, and only then is the file parsed. As a side effect, ctx.posConfig is replaced when
 * bin holds koronaposj.properties. Values from the config win over those from pos-info.
 */
fun PosInfo.Companion.read(ctx: UpdateServiceExecutionContext, commandId: UUID? = null): PosInfo {
    // Without a bin directory, pos-info, the config reload and both manifests from bin are
    // skipped.
    val posBinPath = ctx.appBaseDir.resolve("bin").let { if (Files.exists(it)) it else null }
    posBinPath?.run {
        val pathToPosInfoFile = resolve("pos-info")
        if (!Files.exists(pathToPosInfoFile)) {
            Files.createFile(pathToPosInfoFile)
        }
    }
    // The script runs only when a positive BeanShell port is set.
    if ((ctx.posBeanShellPort ?: 0) > 0) {
        // The !! throws NullPointerException if the script resource is not on the classpath.
        val scriptIs = this::class.java.classLoader.getResourceAsStream("scripts/writePosInfo.bsh")!!
        executePosBeanShell(scriptIs, ctx.posBeanShellPort ?: 9000)
    }

    val properties = posBinPath?.let { binPath ->
        binPath.resolve("pos-info").let { posProp ->
            if (Files.exists(posProp)) {
                // Each line is split at its first '=', with the key trimmed at the end and the
                // value at the start, so "posNumber = 3" becomes posNumber to "3". A line without
                // '=' maps the whole line to itself. With duplicate keys the last line wins.
                val map = posProp.toFile().readLines()
                    .associate {
                        it.substringBefore("=").trimEnd() to it.substringAfter("=").trimStart()
                    }
                SerialProperties.decodeFromStringMap(PosInfoProperties.serializer(), map)
            } else null
        }
    }
    // ctx.posConfig is overwritten here, so later code that uses ctx sees the reloaded config.
    posBinPath?.findPosConfig()?.let {
        ctx.posConfig = PosConfig.fromFile(it.toFile())
    }
    return PosInfo(
        posId = ctx.posConfig.cloudPosUid,
        posNumber = (ctx.posConfig.posNumber ?: properties?.posNumber),
        posName = (ctx.posConfig.posName ?: properties?.posName),
        orgNumber = properties?.orgNumber,
        orgName = properties?.orgName,
        updateServiceVersion = ctx.updateServiceLibVersion,
        updateServiceType = ctx.type,
        updateServiceFeatures = ctx.proxyMessageProcessors.asUpdateServiceFeatureSet(),
        launcherVersion = ctx.launcherVersion,
        systemInfo = PosSystemInfo.read(ctx.appBaseDir),
        manifest = ctx.posConfig.appManifest ?: posBinPath?.let { PosManifest.read(it) },
        properties = ctx.posConfig.toPosProperties(),
        commandId = commandId,
        updateJarManifest = posBinPath?.resolve("koronapos-client.jar-update")
            ?.takeIf { Files.exists(it) }
            ?.let { posUpdate -> PosManifest.fromFileWithImplVersionOnly(posUpdate.toFile()) },
        posType = ctx.posType
    )
}

/**
 * Same checks and failure handling as fromFile. Only Implementation-Version is read, and the other
 * PosManifest parameters keep their defaults.
 */
fun PosManifest.Companion.fromFileWithImplVersionOnly(posJar: File): PosManifest? =
    if (posJar.exists() && posJar.isFile && posJar.canRead())
        try {
            JarInputStream(posJar.inputStream()).use { posJar ->
                val mf = posJar.manifest
                PosManifest(
                    implementationVersion = mf.mainAttributes.getValue("Implementation-Version"),
                )
            }
        } catch (e: Exception) {
            LOG.error("Failed to read ${posJar.absolutePath}")
            null
        }
    else null

/**
 * Returns the text after the last dot: "app.tar.gz" gives "gz". Names that start with a dot, such
 * as ".bashrc", names without a dot, and paths without a file name all give "".
 */
private fun Path.getFileExtension() = fileName?.toString()?.let {
    if (!it.startsWith(".")) {
        it.substringAfterLast('.', "")
    } else ""
} ?: ""

/**
 * Returns the text after the first dot, so "app.tar.gz" gives "tar.gz". Dot-prefixed names give ""
 * as in getFileExtension.
 */
private fun Path.getFullFileExtension() = fileName?.toString()?.let {
    if (!it.startsWith(".")) {
        it.substringAfter('.', "")
    } else ""
} ?: ""

/**
 * The root is the key with the fewest name elements (/a before /a/b); with a tie, minBy keeps the
 * first one. An empty map throws NoSuchElementException. Children are built recursively by
 * Path.toFileInfo from the same map. The type check tests a symbolic link first because
 * isDirectory and isRegularFile follow links, and it yields null when no test matches. Files.size
 * throws if the path is missing.
 */
fun Map<Path, List<Path>>.toFileInfo(baseDir: Path): FileInfo {
    val parent = minBy { (key, _) ->
        key.nameCount
    }
    return FileInfo(
        name = parent.key.fileName?.toString() ?: "",
        fileExtension = parent.key.getFileExtension(),
        fullFileExtension = parent.key.getFullFileExtension(),
        path = parent.key.toAbsolutePath().relativeTo(baseDir.toAbsolutePath()).invariantSeparatorsPathString,
        type = listOf(
            { if (Files.isSymbolicLink(parent.key)) FileType.SYMBOLIC_LINK else null },
            { if (Files.isDirectory(parent.key)) FileType.DIRECTORY else null },
            { if (Files.isRegularFile(parent.key)) FileType.FILE else null },
        ).firstNotNullOfOrNull { it() },
        attributes = FileAttributes(
            hidden = parent.key.isHidden(),
            readable = Files.isReadable(parent.key),
            writable = Files.isWritable(parent.key),
            executable = Files.isExecutable(parent.key)
        ),
        size = Files.size(parent.key),
        lastModified = parent.key.toFile().lastModified().let { Instant.ofEpochMilli(it) },
        children = parent.value.map { it.toFileInfo(this, baseDir.toAbsolutePath()) }
    )
}

/**
 * Looks up this path's children in the map. A path that is not a key gets null children, not an
 * empty list. Unlike the root version, dot-prefixed names keep their extension: ".bashrc" gives
 * "bashrc". relativeTo throws IllegalArgumentException unless this path is absolute like baseDir.
 */
fun Path.toFileInfo(pathListMap: Map<Path, List<Path>>, baseDir: Path): FileInfo {
    val children = pathListMap[this]
    return FileInfo(
        name = fileName?.toString() ?: "",
        fileExtension = fileName?.toString()?.let { it.substringAfterLast('.', "") } ?: "",
        fullFileExtension = fileName?.toString()?.let { it.substringAfter('.', "") } ?: "",
        path = relativeTo(baseDir.toAbsolutePath()).invariantSeparatorsPathString,
        type = listOf(
            { if (Files.isSymbolicLink(this)) FileType.SYMBOLIC_LINK else null },
            { if (Files.isDirectory(this)) FileType.DIRECTORY else null },
            { if (Files.isRegularFile(this)) FileType.FILE else null },
        ).firstNotNullOfOrNull { it() },
        attributes = FileAttributes(
            hidden = isHidden(),
            readable = Files.isReadable(this),
            writable = Files.isWritable(this),
            executable = Files.isExecutable(this)
        ),
        size = Files.size(this),
        lastModified = toFile().lastModified().let { Instant.ofEpochMilli(it) },
        children = children?.map { it.toFileInfo(pathListMap, baseDir.toAbsolutePath()) }
    )
}

/**
 * Compares normalized absolute paths, so ".." segments are resolved first. Equal paths, compared
 * as strings ignoring case, return inclusive. Otherwise Path.startsWith matches whole name
 * elements: /app/bin is a child of /app, but /app2 is not.
 */
fun Path.isChildOf(parent: Path, inclusive: Boolean = false) = when {
    toAbsolutePath().normalize().toString().equals(parent.toAbsolutePath().normalize().toString(), ignoreCase = true) -> inclusive
    else -> toAbsolutePath().normalize().startsWith(parent.toAbsolutePath().normalize())
}

fun Path.isNotChildOf(parent: Path, inclusive: Boolean = false) = !isChildOf(parent, inclusive)

/**
 * Turns the registered processors into the feature set announced in PosInfo. Processors of other
 * types are dropped, and repeats collapse in the set.
 */
fun Set<IProxyMessageProcessor<ProxyMessage>>.asUpdateServiceFeatureSet() = mapNotNull {
    when (it) {
        is AlterFileProcessor -> UpdateServiceFeature.ALTER_FILE
        is BeanShellMacroProcessor -> UpdateServiceFeature.BEAN_SHELL_MACRO
        is FileDownloadProcessor -> UpdateServiceFeature.FILE_DOWNLOAD
        is FileListProcessor -> UpdateServiceFeature.FILE_LIST
        is FileUploadProcessor -> UpdateServiceFeature.FILE_UPLOAD
        is ModifyJreProcessor -> UpdateServiceFeature.MODIFY_JRE
        is PosInfoProcessor -> UpdateServiceFeature.POS_INFO
        is ServiceProgramInfoProcessor -> UpdateServiceFeature.SERVICE_PROGRAM_INFO
        is ServiceProgramInstallInfoResponseProcessor -> UpdateServiceFeature.SERVICE_PROGRAM_INSTALL_INFO_RESPONSE
        is ServiceProgramModifyProcessor -> UpdateServiceFeature.SERVICE_PROGRAM_MODIFY
        else -> null
    }
}.toSet()

/**
 * Returns koronaposj.properties from this directory only if it exists, is a regular file and is
 * readable; otherwise it returns null.
 */
fun Path.findPosConfig() =
    if (Files.exists(resolve("koronaposj.properties")) && Files.isRegularFile(resolve("koronaposj.properties")) && Files.isReadable(
            resolve("koronaposj.properties")
        )
    ) {
        resolve("koronaposj.properties")
    } else null

fun Path.setAllExecutable() {
    // best effort: failures (e.g. on file systems without POSIX permissions) are ignored
    try {
        // walk() starts with this path itself and covers every file and directory below it, all
        // set to rwxrwxr-x. The try wraps the whole walk, so the first failure stops it and the
        // remaining entries are left unchanged.
        toFile().walk().forEach { file ->
            Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxrwxr-x"))
        }
    } catch (e: Exception) {
    }
}
