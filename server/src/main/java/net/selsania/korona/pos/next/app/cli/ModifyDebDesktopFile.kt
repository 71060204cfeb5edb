/*
 * Rewrites a .deb package in place. The package named by the first argument is unpacked with
 * dpkg-deb into a temporary directory. Its desktop entry is switched to open a terminal, listed
 * dependencies are cut from DEBIAN/control, and the preinst and postinst scripts get extra shell
 * steps. The tree is then rebuilt and copied over the input file. The second argument, a display
 * name, yields every path these steps touch, and a finally block deletes the temporary directory.
 */
package net.selsania.korona.pos.next.app.cli

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.createDirectory
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Command-line entry point that needs at least two arguments; args.first() or args[1] throws when
 * either is missing.
 */
object ModifyDebDesktopFile {
    @OptIn(ExperimentalPathApi::class)
    @JvmStatic
    fun main(args: Array<String>) {
        val debFile = Paths.get(args.first())
        val desktopExecutableName = args[1]
        // For args[1] = "My App", this gives executableName "my-app", appDirName "My\ App" and the
        // desktop file opt/my-app/lib/my-app-My_App.desktop.
        val executableName = desktopExecutableName.lowercase().replace(" ", "-")
        val appDirName = desktopExecutableName.replace(" ", "\\ ")

        val tempDir = Files.createTempDirectory(null)
        try {
        val unpackDir = tempDir.resolve("unpacked").createDirectory()
        val modifiedDebFile = tempDir.resolve("modified.deb")

        val extractCommand = ProcessBuilder(
            "dpkg-deb",
            "-R",
            debFile.absolutePathString(),
            unpackDir.absolutePathString()
        ).inheritIO().start()
        // Waits for extraction to finish before any unpacked file is read, and inheritIO sends
        // dpkg-deb output to this console.
        extractCommand.waitFor()

        val desktopFile = unpackDir.resolve("opt/$executableName/lib/$executableName-${desktopExecutableName.replace(" ", "_")}.desktop")
        if (!desktopFile.exists()) {
            throw IllegalStateException("Desktop file not found: ${desktopFile.absolutePathString()}")
        }
        // Every occurrence of Terminal=false becomes Terminal=true. A file without that text is
        // written back unchanged.
        desktopFile.writeText(desktopFile.readText().replace("Terminal=false", "Terminal=true"))


        val controlFile = unpackDir.resolve("DEBIAN/control")
        if (!controlFile.exists()) {
            throw IllegalStateException("Control file not found: ${controlFile.absolutePathString()}")
        }

        var controlFileText = controlFile.readText()
        // Each removal needs the exact name followed by a comma and a space. A dependency written
        // last on its line, with no comma after it, stays in place.
        controlFileText = controlFileText.replace("libasound2t64, ", "")
        controlFileText = controlFileText.replace("libbrotli1, ", "")
        controlFileText = controlFileText.replace("libbsd0, ", "")
        controlFileText = controlFileText.replace("libbz2-1.0, ", "")
        controlFileText = controlFileText.replace("libfontconfig1, ", "")
        controlFileText = controlFileText.replace("libfreetype6, ", "")
        controlFileText = controlFileText.replace("libgl1, ", "")
        controlFileText = controlFileText.replace("libglvnd0, ", "")
        controlFileText = controlFileText.replace("libglx0, ", "")
        controlFileText = controlFileText.replace("libmd0, ", "")
        controlFileText = controlFileText.replace("libpng16-16t64, ", "")
        controlFileText = controlFileText.replace("libx11-6, ", "")
        controlFileText = controlFileText.replace("libxau6, ", "")
        controlFileText = controlFileText.replace("libxcb1, ", "")
        controlFileText = controlFileText.replace("libxdmcp6, ", "")
        controlFileText = controlFileText.replace("libxext6, ", "")
        controlFileText = controlFileText.replace("libxi6, ", "")
        controlFileText = controlFileText.replace("libxrender1, ", "")
        controlFileText = controlFileText.replace("libxtst6, ", "")
        controlFileText = controlFileText.replace("xdg-utils, ", "")
        controlFileText = controlFileText.replace("zlib1g, ", "")
        controlFileText = controlFileText.replace("libwayland-client0, ", "")
        controlFileText = controlFileText.replace("libwayland-cursor0, ", "")
        // Tidies separators after the removals. Each " , " is deleted, and each comma followed by
        // two spaces becomes a single space.
        controlFileText = controlFileText.replace(" , ", "").replace(",  ", " ")
        controlFile.writeText(controlFileText)

        val preinstFile = unpackDir.resolve("DEBIAN/preinst")
        // The preinst script is optional and is skipped when absent, whereas a missing postinst
        // aborts the run.
        if (preinstFile.exists()) {
            val configureHandling = """if [ ! -d /usr/share/desktop-directories ]; then
    echo "/usr/share/desktop-directories does not exist. Creating..."
    mkdir -p /usr/share/desktop-directories
fi"""
            preinstFile.writeText(
                preinstFile.readText().replace(
                    Regex("case\\s*\"\\\$1\"\\s*in\\s*.*?install\\|upgrade\\)\\s.*?", RegexOption.DOT_MATCHES_ALL)
                ) {
                    // Within the matched case block, "upgrade)" and its trailing whitespace are
                    // replaced by "upgrade)", the directory-creating snippet and an indent. The
                    // snippet therefore runs first in that branch. If no block matches, the file
                    // is rewritten unchanged.
                    it.value.replaceFirst(Regex("upgrade\\)\\s.*?", RegexOption.DOT_MATCHES_ALL), "upgrade)\n$configureHandling\n    ")
                }
            )
        }

        val postinstFile = unpackDir.resolve("DEBIAN/postinst")
        if (postinstFile.exists()) {
            val configureHandling = """
        if command -v xdg-desktop-menu >/dev/null 2>&1; then
            xdg-desktop-menu install /opt/$executableName/lib/$executableName-${desktopExecutableName.replace(" ", "_")}.desktop
        else
            echo "xdg-desktop-menu not found. Skipping desktop menu installation."
        fi
        
        ln -sf /opt/$executableName/bin/'$desktopExecutableName' /usr/bin/${executableName.replace(".", "-")}
        
        mkdir -p "/srv/$appDirName"
        chmod 777 "/srv/$appDirName"
        """.trimIndent()
            postinstFile.writeText(
                postinstFile.readText().replace(
                    Regex("case\\s*\"\\\$1\"\\s*in\\s*.*?configure\\).*?;;", RegexOption.DOT_MATCHES_ALL)
                ) {
                    // Everything from "configure)" to the first ";;" is replaced. Any commands
                    // already in that branch are dropped, leaving only the menu install, the
                    // /usr/bin symlink and the /srv directory setup.
                    it.value.replaceFirst(Regex("configure\\).*?;;", RegexOption.DOT_MATCHES_ALL), "configure)\n$configureHandling\n    ;;")
                }
            )
        } else {
            throw IllegalStateException("Postinst file not found: ${postinstFile.absolutePathString()}")
        }

        val packCommand = ProcessBuilder(
            "dpkg-deb",
            "-b",
            unpackDir.absolutePathString(),
            modifiedDebFile.absolutePathString()
        ).inheritIO().start()
        packCommand.waitFor()

        // The input .deb is overwritten only at this step, so an earlier exception leaves it
        // untouched.
        Files.copy(modifiedDebFile, debFile, StandardCopyOption.REPLACE_EXISTING)

        println("Modified deb package: ${debFile.absolutePathString()}")
        } finally {
            // Runs on success and on any exception, deleting both the unpacked tree and the
            // rebuilt copy.
            tempDir.deleteRecursively()
        }
    }
}
