@file:JvmName("PrintNextRendererHelperKt")

package net.selsania.korona.pos.next.core.utils

import java.nio.file.Files
import java.nio.file.Path
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence

/**
 * Initializes PrintNextRenderer configuration:
 * - Sets the default translation locale (used when loading templates/translations).
 * - Creates the translations directory if it does not exist.
 * - Stores the path to the directory containing template files (Receipt.ftl, EndOfDay.ftl, etc.).
 *
 * Priority for template/translation source: printTemplatesFolderPath > database (reportFile).
 * Translations: put translation_de.properties / translation_en.properties in the translations
 * subdirectory of the given directory. If no files exist, fallback to library defaults.
 *
 * @param printTemplatesFolderPath Base path to the template/translation files.
 * @param locale Locale for translation loading (e.g. "de" or "en").
 */
fun initializePrintNextConfiguration(
    printTemplatesFolderPath: Path,
    locale: String,
) {
    // Only the translations subfolder is created here. Template files are read directly from the
    // base path.
    printTemplatesFolderPath.resolve("translations").ensureExistence(isFolder = true) // create translations folder if not exists

    // These are global settings read on every render, so calling this again switches the locale
    // and folder for all later renders.
    PrintNextRendererHelper.locale = locale
    PrintNextRendererHelper.printTemplatesFolderPath = printTemplatesFolderPath
}

/**
 * This returns false for null, for missing paths and for directories, so a directory named like a
 * template is ignored.
 */
internal fun Path?.isFileAndExists(): Boolean = this != null && Files.exists(this) && Files.isRegularFile(this)

private fun Path?.isFolderAndExists(): Boolean = this != null && Files.exists(this) && Files.isDirectory(this)
