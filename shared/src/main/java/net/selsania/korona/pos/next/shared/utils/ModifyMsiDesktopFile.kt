/*
 * Post-processes a built MSI with the WiX toolset. It unpacks the MSI into a .wxs source and
 * payload files, then copies extra resource files into the payload folder. It edits the XML to add
 * scheduled-task custom actions and two task XML components, then compiles and links a new MSI
 * that replaces the input. All work happens in a fresh temporary directory, which is also the
 * working directory for all three tool runs, so relative paths written into the source resolve
 * there. Each failed lookup prints a message and returns before the input MSI is touched.
 */
@file:JvmName("ModifyMsiDesktopFile")

package net.selsania.korona.pos.next.shared.utils

import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolute
import kotlin.io.path.absolutePathString
import kotlin.io.path.copyTo
import kotlin.io.path.createDirectory
import kotlin.io.path.createFile
import kotlin.io.path.deleteIfExists
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension
import kotlin.io.path.readBytes
import kotlin.io.path.readText
import kotlin.io.path.relativeTo
import org.jdom2.Document
import org.jdom2.Element
import org.jdom2.Namespace
import org.jdom2.input.SAXBuilder
import org.jdom2.output.Format
import org.jdom2.output.XMLOutputter

@OptIn(ExperimentalPathApi::class)
fun main(args: Array<String>) {
    // Expects four arguments: resource folder, build folder, MSI path and title; with fewer,
    // indexing throws before any file is created.
    val installerResources = Paths.get(args.first())
    val buildDir = Paths.get(args[1])
    val msiPath = Paths.get(args[2])
    val appTitle = args[3]
    val tempDir = Files.createTempDirectory(null)
    val unpackDir = Files.createDirectory(tempDir.resolve("unpacked"))

    // Takes the first build entry whose name starts with "wix" (for example "wix311"); if several
    // match, which one wins depends on directory listing order.
    val wixPath = buildDir.listDirectoryEntries().find { it.name.startsWith("wix") }

    if (wixPath == null) {
        println("Wix toolset not found.")
        return
    }

    // Decompile the MSI into a .wxs source and its payload files
    val darkPath = wixPath.resolve("dark.exe")

    // Relative to the tempDir working directory, "-x unpacked" puts payloads into unpackDir, and
    // waitFor blocks so the .wxs exists before it is searched for.
    ProcessBuilder(
        darkPath.absolutePathString(),
        msiPath.absolutePathString(),
        "-x",
        unpackDir.name
    )
        .directory(tempDir.toFile())
        .inheritIO()
        .start()
        .waitFor()

    // Only the first .wxs in tempDir is used; it is read here and rewritten in place further down.
    val wxsFile = tempDir.listDirectoryEntries("*.wxs").firstOrNull()

    if (wxsFile == null) {
        println("Wix generated config file not found.")
        return
    }

    val wxsContent = wxsFile.readText()

    // Resource files are copied flat into unpacked/Files, replacing payloads with the same name;
    // subdirectories are skipped. The File elements added below expect download.xml and update.xml
    // in this folder.
    val filesDir = unpackDir.resolve("Files")
    if (!filesDir.exists()) {
        filesDir.createDirectory()
    }
    installerResources
        .listDirectoryEntries()
        .filter { it.isRegularFile() }
        .forEach { downloadTaskFile ->
            val newDownloadTaskFile = filesDir.resolve(downloadTaskFile.fileName)
            newDownloadTaskFile.deleteIfExists()
            newDownloadTaskFile.createFile()
            downloadTaskFile.copyTo(newDownloadTaskFile, overwrite = true)
        }

    val saxBuilder = SAXBuilder()
    // These three features stop the parser from resolving external entities or loading an external
    // DTD while reading the .wxs.
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false)
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val doc: Document = saxBuilder.build(ByteArrayInputStream(wxsContent.toByteArray(Charsets.UTF_8)))

    val root: Element = doc.rootElement
    // The WiX source uses a default namespace, so every lookup and every new element reuses the
    // root's namespace; unqualified names would not match or would serialize differently.
    val namespace: Namespace = root.namespace

    val product: Element? = root.getChild("Product", namespace)

    if (product == null) {
        println("Element Product not found.")
        return
    }

    val installExecuteSequence: Element? = product.getChild("InstallExecuteSequence", namespace)

    if (installExecuteSequence == null) {
        println("Element InstallExecuteSequence not found.")
        return
    }

    // Walks TARGETDIR, then ProgramFiles64Folder, then INSTALLDIR; a missing level at any step
    // yields null through the safe calls.
    val installDir = product.getChildren("Directory", namespace)
        .find { it.getAttributeValue("Id") == "TARGETDIR" }
        ?.getChildren("Directory", namespace)
        ?.find { it.getAttributeValue("Id") == "ProgramFiles64Folder" }
        ?.getChildren("Directory", namespace)
        ?.find { it.getAttributeValue("Id") == "INSTALLDIR" }

    if (installDir == null) {
        println("Element INSTALLDIR not found.")
        return
    }

    val defaultFeature = product.getChildren("Feature", namespace)
        .find { it.getAttributeValue("Id") == "DefaultFeature" }

    if (defaultFeature == null) {
        println("Element DefaultFeature not found.")
        return
    }

    // Drops every UI and UIRef child of Product, so the rebuilt MSI carries no UI definitions from
    // the source.
    product.removeChildren("UI", namespace)
    product.removeChildren("UIRef", namespace)

    // Deferred with Impersonate="no" runs the command in the deferred phase without user
    // impersonation; Return="ignore" means a failing schtasks does not abort the install.
    // "[#downloadTaskXml]" is MSI formatted text for the installed path of the File with that Id,
    // added below.
    val createDownloadTaskCustomAction = Element("CustomAction", namespace).apply {
        setAttribute("Id", "CreateDownloadTask")
        setAttribute("Directory", "INSTALLDIR")
        // cmd expands %USERDOMAIN% and %USERNAME%, and /f replaces an existing task; with appTitle
        // "Pos" the task name ends in "Download Pos".
        setAttribute(
            "ExeCommand",
            "cmd /c schtasks /create /tn \"\\Example Vendor\\Download $appTitle\" /xml \"[#downloadTaskXml]\" /ru \"%USERDOMAIN%\\%USERNAME%\" /f"
        )
        setAttribute("Execute", "deferred")
        setAttribute("Return", "ignore")
        setAttribute("Impersonate", "no")
    }
    product.addContent(createDownloadTaskCustomAction)

    val createUpdateTaskCustomAction = Element("CustomAction", namespace).apply {
        setAttribute("Id", "CreateUpdateTask")
        setAttribute("Directory", "INSTALLDIR")
        setAttribute(
            "ExeCommand",
            "cmd /c schtasks /create /tn \"\\Example Vendor\\Update $appTitle\" /xml \"[#updateTaskXml]\" /ru \"%USERDOMAIN%\\%USERNAME%\" /f"
        )
        setAttribute("Execute", "deferred")
        setAttribute("Return", "ignore")
        setAttribute("Impersonate", "no")
    }
    product.addContent(createUpdateTaskCustomAction)

    // The removal actions must use exactly the task names built in the create actions, so any
    // change to appTitle formatting has to be made in both places.
    val removeDownloadTaskCustomAction = Element("CustomAction", namespace).apply {
        setAttribute("Id", "RemoveDownloadTask")
        setAttribute("Directory", "INSTALLDIR")
        setAttribute(
            "ExeCommand",
            "cmd /c schtasks /delete /tn \"\\Example Vendor\\Download $appTitle\" /f"
        )
        setAttribute("Execute", "deferred")
        setAttribute("Return", "ignore")
        setAttribute("Impersonate", "no")
    }
    product.addContent(removeDownloadTaskCustomAction)

    val removeUpdateTaskCustomAction = Element("CustomAction", namespace).apply {
        setAttribute("Id", "RemoveUpdateTask")
        setAttribute("Directory", "INSTALLDIR")
        setAttribute(
            "ExeCommand",
            "cmd /c schtasks /delete /tn \"\\Example Vendor\\Update $appTitle\" /f"
        )
        setAttribute("Execute", "deferred")
        setAttribute("Return", "ignore")
        setAttribute("Impersonate", "no")
    }
    product.addContent(removeUpdateTaskCustomAction)

    // Runs only on a full uninstall (REMOVE="ALL") that is not part of an upgrade; sequence 1510
    // orders it before the update-task removal at 1520.
    val removeDownloadTaskCustom = Element("Custom", namespace).apply {
        setAttribute("Action", "RemoveDownloadTask")
        setAttribute("Sequence", "1510")
        setText("(REMOVE = \"ALL\") AND NOT UPGRADINGPRODUCTCODE")
    }
    installExecuteSequence.addContent(removeDownloadTaskCustom)

    val removeUpdateTaskCustom = Element("Custom", namespace).apply {
        setAttribute("Action", "RemoveUpdateTask")
        setAttribute("Sequence", "1520")
        setText("(REMOVE = \"ALL\") AND NOT UPGRADINGPRODUCTCODE")
    }
    installExecuteSequence.addContent(removeUpdateTaskCustom)

    // Creation is scheduled at 4010 and 4020 and runs only when the MIGRATE property is not set.
    val createTestDownloadTaskCustom = Element("Custom", namespace).apply {
        setAttribute("Action", "CreateDownloadTask")
        setAttribute("Sequence", "4010")
        setText("NOT MIGRATE")
    }
    installExecuteSequence.addContent(createTestDownloadTaskCustom)

    val createTestUpdateTaskCustom = Element("Custom", namespace).apply {
        setAttribute("Action", "CreateUpdateTask")
        setAttribute("Sequence", "4020")
        setText("NOT MIGRATE")
    }
    installExecuteSequence.addContent(createTestUpdateTaskCustom)

    // The fixed GUIDs keep each component's identity the same across rebuilds; Win64="yes" matches
    // the ProgramFiles64Folder install path and the x64 compile.
    val downloadTaskComponent = Element("Component", namespace).apply {
        setAttribute("Id", "cDownloadTaskXml")
        setAttribute("Guid", "{e962c8ce-1db1-494c-b1ad-c057fa715d67}")
        setAttribute("Win64", "yes")
    }
    val downloadTaskFile = Element("File", namespace).apply {
        setAttribute("Id", "downloadTaskXml")
        setAttribute("Name", "download.xml")
        setAttribute("KeyPath", "yes")
        setAttribute("DiskId", "1")
        val downloadTaskFile = unpackDir.resolve("Files").resolve("download.xml")
        // The Source is stored relative to tempDir, which is the working directory of candle and
        // light, for example unpacked\Files\download.xml on Windows.
        setAttribute("Source", downloadTaskFile.relativeTo(tempDir).toString())
    }
    // setContent replaces the component's children with this single File, which is also its key
    // path.
    downloadTaskComponent.setContent(downloadTaskFile)
    installDir.addContent(downloadTaskComponent)

    val updateTaskComponent = Element("Component", namespace).apply {
        setAttribute("Id", "cUpdateTaskXml")
        setAttribute("Guid", "{8a776a93-18b6-46d0-aea1-63c4530a9558}")
        setAttribute("Win64", "yes")
    }
    val updateTaskFile = Element("File", namespace).apply {
        setAttribute("Id", "updateTaskXml")
        setAttribute("Name", "update.xml")
        setAttribute("KeyPath", "yes")
        setAttribute("DiskId", "1")
        val updateTaskFile = unpackDir.resolve("Files").resolve("update.xml")
        setAttribute("Source", updateTaskFile.relativeTo(tempDir).toString())
    }
    updateTaskComponent.setContent(updateTaskFile)
    installDir.addContent(updateTaskComponent)

    // Without these ComponentRefs the two new components would belong to no feature.
    defaultFeature.addContent(Element("ComponentRef", namespace).apply {
        setAttribute("Id", "cDownloadTaskXml")
    })
    defaultFeature.addContent(Element("ComponentRef", namespace).apply {
        setAttribute("Id", "cUpdateTaskXml")
    })

    // Pretty-prints the edited document with CRLF line endings.
    val format = Format.getPrettyFormat().apply {
        lineSeparator = "\r\n"
    }
    val xmlOutputter = XMLOutputter(format)
    val newWxsContent = xmlOutputter.outputString(doc)

    val utf8WithBOM = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
    // The original bytes are read before newOutputStream truncates the file; an absent file counts
    // as having no BOM.
    val existingBytes = if (wxsFile.exists()) wxsFile.readBytes() else ByteArray(0)
    val hasBOM = existingBytes.size >= 3 &&
            existingBytes[0] == utf8WithBOM[0] &&
            existingBytes[1] == utf8WithBOM[1] &&
            existingBytes[2] == utf8WithBOM[2]

    // The three BOM bytes are written only when the original file did not start with them,
    // followed by the XML encoded as Windows-1251.
    Files.newOutputStream(wxsFile).use { os ->
        if (!hasBOM) {
            os.write(utf8WithBOM)
        }
        os.write(newWxsContent.toByteArray(Charset.forName("Windows-1251")))
    }

    // Compile the modified .wxs into a .wixobj
    val candlePath = wixPath.resolve("candle.exe")

    ProcessBuilder(
        candlePath.absolutePathString(),
        wxsFile.absolutePathString(),
        "-ext",
        "WixUtilExtension",
        "-nologo",
        "-arch",
        "x64"
    )
        .directory(tempDir.toFile())
        .inheritIO()
        .start()
        .waitFor()

    // For example, msiPath "app.msi" gives tempDir/app_patched.msi.
    val target = tempDir.resolve("${msiPath.nameWithoutExtension}_patched.msi")

    // Derives the object file name from the source name, for example app.wxs gives app.wixobj
    // beside it in tempDir.
    val wixObjPath = wxsFile
        .parent
        .absolute()
        .resolve("${wxsFile.nameWithoutExtension}.wixobj")

    // Link the .wixobj into the patched MSI
    val lightPath = wixPath.resolve("light.exe")

    // -spdb suppresses the .wixpdb output, so only the MSI is written to target.
    ProcessBuilder(
        lightPath.absolutePathString(),
        wixObjPath.absolutePathString(),
        "-ext",
        "WixUtilExtension",
        "-nologo",
        "-spdb",
        "-out",
        target.absolutePathString()
    )
        .directory(tempDir.toFile())
        .inheritIO()
        .start()
        .waitFor()

    // Overwrites the input MSI with the linked result.
    target.copyTo(msiPath, overwrite = true)

    // Reached only on the success path; each early return above leaves the temporary directory in
    // place.
    tempDir.deleteRecursively()

    println("Successfully modified target MSI: ${msiPath.absolutePathString()}")
}
