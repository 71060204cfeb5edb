/*
 * Rewrites a .deb package in place. It unpacks the archive with dpkg-deb into a temporary
 * directory and replaces the configure branch of DEBIAN/postinst with commands that install the
 * desktop menu entry, link the launcher into /usr/bin and create a group-writable /srv directory.
 * It then rebuilds the package and copies it over the input file. It takes two arguments: the .deb
 * path and the display name of the executable.
 */
package net.selsania.korona.pos.next.shared.utils

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.readText
import kotlin.io.path.writeText

@OptIn(ExperimentalPathApi::class)
fun main(args: Array<String>) {
    val debFile = Paths.get(args.first())
    val desktopExecutableName = args[1]

    // Used for the /opt install path and the /usr/bin link, so "My App" becomes "my-app".
    val executableName = desktopExecutableName
        .lowercase()
        .replace(" ", "-")

    // Only spaces are backslash-escaped for the /srv path, so "My App" becomes "My\ App".
    val appDirName = desktopExecutableName
        .replace(" ", "\\ ")

    val tempDir = Files.createTempDirectory(null)
    try {
    val unpackDir = tempDir.resolve("unpacked").let(Files::createDirectory)
    val modifiedDebFile = tempDir.resolve("modified.deb")

    // Extract DEB package
    ProcessBuilder(
        "dpkg-deb",
        "-R",
        debFile.toAbsolutePath().toString(),
        unpackDir.toAbsolutePath().toString()
    ).inheritIO().start().waitFor()

    val postinstFile = unpackDir.resolve("DEBIAN/postinst")
    if (!Files.exists(postinstFile)) {
        error("Postinst file not found: ${postinstFile.toAbsolutePath()}")
    }

    val configureBlock = """
        if command -v xdg-desktop-menu >/dev/null 2>&1; then
            xdg-desktop-menu install /opt/$executableName/lib/${executableName}-${desktopExecutableName.replace(" ", "_")}.desktop
        else
            echo "xdg-desktop-menu not found. Skipping desktop menu installation."
        fi
        
        ln -sf /opt/$executableName/bin/'$desktopExecutableName' /usr/bin/${executableName.replace(".", "-")}
        
        mkdir -p "/srv/$appDirName"
        chown root:lpadmin "/srv/$appDirName"
        chmod 774 "/srv/$appDirName"
        """.trimIndent()

    val fileContent = postinstFile.readText()
    // blockRegex matches non-greedily from case "$1" in up to the first ;; after configure).
    // Within each match, only the first configure) branch is replaced by configureBlock. When
    // nothing matches, the file is written back unchanged.
    val blockRegex = Regex("case\\s*\"\\\$1\"\\s*in\\s*.*?configure\\).*?;;", RegexOption.DOT_MATCHES_ALL)
    val regex = Regex("configure\\).*?;;", RegexOption.DOT_MATCHES_ALL)
    val modifiedContent = blockRegex.replace(fileContent) { matchResult ->
        regex.replaceFirst(matchResult.value, "configure)\n$configureBlock\n    ;;")
    }
    postinstFile.writeText(modifiedContent)

    // Repack the DEB
    ProcessBuilder(
        "dpkg-deb",
        "-b",
        unpackDir.toAbsolutePath().toString(),
        modifiedDebFile.toAbsolutePath().toString()
    ).inheritIO().start().waitFor()

    // Replace the original file with the modified deb file
    Files.copy(modifiedDebFile, debFile, StandardCopyOption.REPLACE_EXISTING)

    println("Modified deb package: ${debFile.toAbsolutePath()}")
    } finally {
        // Runs after the copy back, or after a failed step, because modifiedDebFile lives inside tempDir.
        tempDir.deleteRecursively()
    }
}
