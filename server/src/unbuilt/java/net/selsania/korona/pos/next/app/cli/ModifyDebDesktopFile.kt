/*
 * Rewrites a .deb package in place. The path given as the first argument is unpacked with dpkg-deb
 * into a temporary directory. The tool then edits the packaged desktop entry, the control file and
 * the preinst and postinst scripts, repacks the tree and copies the result over the original. The
 * second argument, a display name that may contain spaces, drives every derived path. A missing
 * desktop, control or postinst file stops the run with an error, while a missing preinst is
 * skipped.
 */
@file:JvmName("ModifyDebDesktopFile")

package net.selsania.korona.pos.next.app.cli

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

@OptIn(ExperimentalPathApi::class)
fun main(args: Array<String>) {
    val debPath = Paths.get(args.first())
    val desktopFileName = args[1]
    // For "My App", packageName becomes "my-app" and packageNameEscaped becomes "My\ App", with
    // spaces backslash-escaped for the shell script below.
    val packageName = desktopFileName.lowercase().replace(" ", "-")
    val packageNameEscaped = desktopFileName.replace(" ", "\\ ")

    val tmpFolder = Files.createTempDirectory(null)
    try {
    val extractFolder = Files.createDirectory(tmpFolder.resolve("unpacked"))
    val newDeb = tmpFolder.resolve("modified.deb")

    // Blocks until dpkg-deb -R has extracted both the payload and the DEBIAN directory into
    // extractFolder.
    ProcessBuilder("dpkg-deb", "-R", debPath.absolutePathString(), extractFolder.absolutePathString())
        .inheritIO().start().waitFor()

    // For "My App" this resolves to opt/my-app/lib/my-app-My_App.desktop: a lower-case, dashed
    // directory and the original-case name with underscores.
    val desktopFile = extractFolder.resolve("opt/$packageName/lib/$packageName-${desktopFileName.replace(" ", "_")}.desktop")
    if (desktopFile.exists()) {
        desktopFile.writeText(desktopFile.readText().replace("Terminal=false", "Terminal=true"))
    } else error("Desktop file not found: ${desktopFile.absolutePathString()}")

    val controlFile = extractFolder.resolve("DEBIAN/control")
    if (controlFile.exists()) {
        // Each replace drops a dependency only when a ", " follows it. The last two replaces tidy
        // the separators left behind.
        controlFile.writeText(
            controlFile.readText()
                .replace("libasound2t64, ", "")
                .replace("libbrotli1, ", "")
                .replace("libbsd0, ", "")
                .replace("libbz2-1.0, ", "")
                .replace("libfontconfig1, ", "")
                .replace("libfreetype6, ", "")
                .replace("libgl1, ", "")
                .replace("libglvnd0, ", "")
                .replace("libglx0, ", "")
                .replace("libmd0, ", "")
                .replace("libpng16-16t64, ", "")
                .replace("libx11-6, ", "")
                .replace("libxau6, ", "")
                .replace("libxcb1, ", "")
                .replace("libxdmcp6, ", "")
                .replace("libxext6, ", "")
                .replace("libxi6, ", "")
                .replace("libxrender1, ", "")
                .replace("libxtst6, ", "")
                .replace("xdg-utils, ", "")
                .replace("zlib1g, ", "")
                .replace("libwayland-client0, ", "")
                .replace("libwayland-cursor0, ", "")
                .replace(" , ", "")
                .replace(",  ", " ")
        )
    } else error("Control file not found: ${controlFile.absolutePathString()}")

    val preinstFile = extractFolder.resolve("DEBIAN/preinst")

    if (preinstFile.exists()) {
        // Fix missing desktop links directory
        val dependency = """
        if [ ! -d /usr/share/desktop-directories ]; then
            echo "/usr/share/desktop-directories does not exist. Creating..."
            mkdir -p /usr/share/desktop-directories
        fi
    """.trimIndent()

        val content = preinstFile.readText()

        // Matches non-greedily from the case "$1" in header to the first install|upgrade) label
        // plus one whitespace character. The inner replace then inserts the directory check
        // directly after that label.
        val blockRegex = Regex("""case\s*"\$1"\s*in\s*.*?install\|upgrade\)\s.*?""", RegexOption.DOT_MATCHES_ALL)

        val updatedContent = blockRegex.replace(content) { match ->
            val block = match.value

            val upgradeBlockRegex = Regex("""upgrade\)\s.*?""", RegexOption.DOT_MATCHES_ALL)

            upgradeBlockRegex.replaceFirst(block, "upgrade)\n$dependency\n    ")
        }

        preinstFile.writeText(updatedContent)
    }

    val postinstFile = extractFolder.resolve("DEBIAN/postinst")

    // The generated script registers the desktop entry when xdg-desktop-menu exists. It also links
    // the launcher into /usr/bin, with dots in the name turned into dashes, and creates a /srv
    // directory owned by root:users with mode 774.
    if (postinstFile.exists()) {
        // Add desktop link
        val dependency = """
        if command -v xdg-desktop-menu >/dev/null 2>&1; then
            xdg-desktop-menu install /opt/$packageName/lib/$packageName-${desktopFileName.replace(" ", "_")}.desktop
        else
            echo "xdg-desktop-menu not found. Skipping desktop menu installation."
        fi
        
        ln -sf /opt/$packageName/bin/'$desktopFileName' /usr/bin/${packageName.replace(".", "-")}
        
        mkdir -p "/srv/$packageNameEscaped"
        chown root:users "/srv/$packageNameEscaped"
        chmod 774 "/srv/$packageNameEscaped"
        """.trimIndent()

        val content = postinstFile.readText()

        // The inner replace swaps everything between configure) and the first ;; for the generated
        // script. The commands that were in that branch are therefore not kept.
        val blockRegex = Regex("""case\s*"\$1"\s*in\s*.*?configure\).*?;;""", RegexOption.DOT_MATCHES_ALL)

        val updatedContent = blockRegex.replace(content) { match ->
            val block = match.value

            val upgradeBlockRegex = Regex("""configure\).*?;;""", RegexOption.DOT_MATCHES_ALL)

            upgradeBlockRegex.replaceFirst(block, "configure)\n$dependency\n    ;;")
        }

        postinstFile.writeText(updatedContent)


        // Repacking happens only on this branch, after postinst has been edited. The output lands
        // as modified.deb inside the temporary directory.
        ProcessBuilder(
            "dpkg-deb", "-b",
            extractFolder.absolutePathString(),
            newDeb.absolutePathString()
        ).inheritIO().start().waitFor()

        // Overwrites the input package, so the path the caller passed ends up holding the modified
        // archive.
        Files.copy(
            newDeb,
            debPath,
            StandardCopyOption.REPLACE_EXISTING,
        )

        println("Modified deb package: ${debPath.absolutePathString()}")
    } else error("Postinst file not found: ${postinstFile.absolutePathString()}")
    } finally {
        // Runs on success and on failure, so the unpacked tree is removed even when a step above
        // throws.
        tmpFolder.deleteRecursively()
    }
}
