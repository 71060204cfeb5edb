/*
 * Builds the studio account and server settings as key=value lines, chooses kiosk/auto-start mode,
 * merges the lines into the config file, and then starts the server. Kiosk mode is switched and
 * saved in the store before the file is touched. The file is created if missing. Existing keys are
 * rewritten in place and unknown keys are appended, so other lines in the file survive. The server
 * starts only after the file is written.
 */
package net.selsania.korona.pos.next.pos.views.posView

import java.nio.file.Path
import kotlin.io.path.createFile
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.posClient.AppIdentifier
import net.selsania.korona.pos.next.posClient.components.updateDesktopScreenSize
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.utils.switchKioskMode

suspend fun writeServerConfig(posStore: PosStore, configFile: Path, serverWorkingDir: String) {
    // 1. Create new file or update existing file
    val baseUrl = StudioBaseUrl.studioBaseUrl
    val accountId = StudioAPIAccount.apiAccountId
    val username = StudioAPIAccount.apiUsername
    val password = StudioAPIAccount.apiPassword
    val serverPort = ServerConfig.serverPort
    val serverName = ServerConfig.serverName
    // Elvis binds tighter than ||. For example, with no stored settings and autoStartServer true,
    // this is false || true, which gives true.
    val isKioskMode = posStore.store.get()?.let { settings -> settings.desktopScreenSize == DesktopScreenSize.KIOSK }
        ?: false || ServerConfig.autoStartServer

    switchKioskMode(isKioskMode, AppIdentifier)
    if (isKioskMode) {
        posStore.updateDesktopScreenSize(DesktopScreenSize.KIOSK)
    }

    // The trailing newline makes the split below yield a final empty string.
    val content = "korona_studio.base_url=$baseUrl\n" +
            "korona_studio.account_id=$accountId\n" +
            "korona_studio.username=$username\n" +
            "korona_studio.password=$password\n" +
            "application.port=$serverPort\n" +
            "application.name=$serverName\n" +
            "application.auto_start=${if (isKioskMode) "true" else "false"}\n"


    // 1. Check if file exists
    if (!configFile.exists()) {
        configFile.createFile()
    }
    // 2. Read existing file
    var newContent = ""
    var existingContent = configFile.readText()

    // 3. Update existing properties. Append new properties.
    for (property in content.split("\n")) {
        runCatching {
            // For the final empty string this destructuring throws, and runCatching skips that
            // entry.
            val (key, value) = property.split("=", limit = 2)
            // Lines with no trailing newline do not match and stay as they are.
            existingContent = existingContent.replace(Regex("$key=.*\n"), Regex.escapeReplacement("$key=$value\n"))
            // Checked after the replace, so only keys absent from the file are queued for
            // appending.
            if (!existingContent.contains(key)) {
                newContent += "$key=$value\n"
            }
        }
    }

    // 4. Write to file
    if (newContent.isNotEmpty()) existingContent += "\n$newContent"
    // Replaces the whole file with the merged text.
    configFile.writeText(existingContent)

    // 5. Start server
    server = startServer(serverWorkingDir)
}
