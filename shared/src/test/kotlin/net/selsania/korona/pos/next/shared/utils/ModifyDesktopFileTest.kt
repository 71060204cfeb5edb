/*
 * Runs both packaging tools end to end. The deb test builds a real package with dpkg-deb, rewrites
 * it through the tool's main, then extracts postinst to check the configure branch. The msi test
 * places shell scripts named like the WiX executables in a build directory and checks what ends up
 * in the msi file. Both need POSIX file permissions, and the deb test needs dpkg-deb on the path.
 */
package net.selsania.korona.pos.next.shared.utils

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.createDirectories
import kotlin.io.path.readBytes
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.io.TempDir

class ModifyDesktopFileTest {

    @TempDir
    lateinit var dir: Path

    /**
     * A nonzero exit fails the test, and the message shows the command line.
     */
    private fun run(vararg command: String) =
        assertEquals(0, ProcessBuilder(*command).inheritIO().start().waitFor(), command.joinToString(" "))

    /** Starts a program the way its launcher does, through its main class. */
    private fun runMain(mainClass: String, vararg args: String) {
        // A top-level main in ModifyDebDesktopFile.kt compiles to the static class
        // ModifyDebDesktopFileKt, so it is invoked with a null receiver. args is passed as the
        // single String[] parameter.
        Class.forName("net.selsania.korona.pos.next.shared.utils.$mainClass")
            .getMethod("main", Array<String>::class.java)
            .invoke(null, args)
    }

    private fun Path.writeExecutable(text: String) = apply {
        writeText(text)
        // ProcessBuilder can only run the scripts if they are executable.
        Files.setPosixFilePermissions(this, PosixFilePermissions.fromString("rwxr-xr-x"))
    }

    @Test
    fun `the deb's postinst configure branch installs the menu entry, the command link and the data folder`() {
        val pkg = dir.resolve("pkg/DEBIAN").createDirectories()
        // These are the control fields that dpkg-deb -b needs to build the package.
        pkg.resolve("control").writeText(
            "Package: my-app\nVersion: 1.0\nArchitecture: all\nMaintainer: Test <test@example.com>\nDescription: test\n"
        )
        // The configure branch holds "echo old", which must be replaced. The abort-upgrade branch
        // must survive unchanged.
        pkg.resolve("postinst").writeExecutable(
            "#!/bin/sh\nset -e\ncase \"\$1\" in\n    configure)\n        echo old\n    ;;\n    abort-upgrade)\n        echo kept\n    ;;\nesac\nexit 0\n"
        )
        val deb = dir.resolve("my-app.deb")
        // --root-owner-group records the files as owned by root, whoever runs the test.
        run("dpkg-deb", "--root-owner-group", "-b", pkg.parent.toString(), deb.toString())

        // "My App" becomes my-app for the /opt directory and link, and My_App in the desktop file
        // name.
        runMain("ModifyDebDesktopFileKt", deb.toString(), "My App")

        // -e extracts only the control area, postinst included, into dir/control.
        run("dpkg-deb", "-e", deb.toString(), dir.resolve("control").toString())
        val postinst = dir.resolve("control/postinst").readText()
        assertContains(postinst, "xdg-desktop-menu install /opt/my-app/lib/my-app-My_App.desktop")
        assertContains(postinst, "ln -sf /opt/my-app/bin/'My App' /usr/bin/my-app")
        assertContains(postinst, "mkdir -p \"/srv/My App\"")
        // Only the configure body is replaced; the following branch keeps its text.
        assertFalse("echo old" in postinst)
        assertContains(postinst, "echo kept")
    }

    @Test
    fun `the msi gets the scheduled task actions and components and loses its dialogs`() {
        // WiX stand-ins: dark writes the decompiled source, candle and light pass it on to the msi
        val wix = dir.resolve("build/wix314").createDirectories()
        // The dark script writes a minimal app.wxs, with a UIRef to remove and an empty
        // InstallExecuteSequence, into its working directory.
        wix.resolve("dark.exe").writeExecutable(
            """
            #!/bin/sh
            cat > app.wxs <<'XML'
            <?xml version="1.0" encoding="utf-8"?>
            <Wix xmlns="http://schemas.microsoft.com/wix/2006/wi">
              <Product Id="*" Name="App">
                <Directory Id="TARGETDIR" Name="SourceDir">
                  <Directory Id="ProgramFiles64Folder"><Directory Id="INSTALLDIR" Name="App" /></Directory>
                </Directory>
                <Feature Id="DefaultFeature" />
                <UIRef Id="WixUI_Minimal" />
                <InstallExecuteSequence />
              </Product>
            </Wix>
            XML
            """.trimIndent() + "\n"
        )
        // ${1%.wxs} strips the extension, so app.wxs is copied to app.wixobj.
        wix.resolve("candle.exe").writeExecutable("#!/bin/sh\ncp \"\$1\" \"\${1%.wxs}.wixobj\"\n")
        // The loop leaves the last argument in $last, and the first input is copied there. That
        // puts the wxs text into the msi.
        wix.resolve("light.exe").writeExecutable("#!/bin/sh\nfor last in \"\$@\"; do :; done\ncp \"\$1\" \"\$last\"\n")
        val resources = dir.resolve("resources").createDirectories()
        resources.resolve("download.xml").writeText("<Task/>")
        // The msi starts as "original", so the checked text proves it was overwritten.
        val msi = dir.resolve("app.msi").apply { writeText("original") }

        // Arguments, in order: resources directory, build directory, msi path and display name.
        runMain("ModifyMsiDesktopFile", resources.toString(), dir.resolve("build").toString(), msi.toString(), "My App")

        val wxs = String(msi.readBytes(), charset("Windows-1251"))
        // Quotes inside the attribute value appear escaped as &quot;.
        assertContains(wxs, "schtasks /create /tn &quot;\\Example Vendor\\Download My App&quot;")
        assertContains(wxs, "<Custom Action=\"RemoveUpdateTask\" Sequence=\"1520\">(REMOVE = \"ALL\") AND NOT UPGRADINGPRODUCTCODE</Custom>")
        assertContains(wxs, "<File Id=\"downloadTaskXml\" Name=\"download.xml\" KeyPath=\"yes\" DiskId=\"1\" Source=\"unpacked/Files/download.xml\" />")
        assertContains(wxs, "<ComponentRef Id=\"cUpdateTaskXml\" />")
        // With the UIRef gone, the installer has no dialogs.
        assertFalse("UIRef" in wxs)
    }
}
