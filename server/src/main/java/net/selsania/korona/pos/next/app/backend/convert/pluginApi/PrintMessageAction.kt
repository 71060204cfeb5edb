/*
 * Renders a plugin print-message action as newline-joined HTML-like tags. The output runs in a
 * fixed order: optional pos header lines, title, text, QR code, barcode, per-line entries, then
 * optional pos footer lines. The pos record is fetched only when a header or footer is requested.
 * It is read from the PosNext object cache first and otherwise from the master-data database. Two
 * helpers map font size and weight to the class names used by the line paragraphs.
 */
package net.selsania.korona.pos.next.app.backend.convert.pluginApi

import cloud.apiv3.model.Pos
import cloud.apiv3.store.dao.PosDao

import java.util.UUID

import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

fun PluginApiInterface.PrintMessageAction.convertToHTML(posId: UUID, posNext: PosNext): String {
    // The nullable flags are compared with true, so null counts as not requested. Without a flag,
    // pos stays null and both the header and footer blocks are skipped.
    val pos = if (printFooter == true || printHeader == true) {
        posNext.whenContains(Pos::class) {
            // look the pos up in the object cache first, otherwise load it and cache the result
            val cached = if (posNext.objectsToCache.containsKey(Pos::class)) {
                posNext.objectsToCache[Pos::class]?.getOrNull(posId) as? Pos
            } else null
            // A loaded pos is written back only if a Pos cache exists and the load returned
            // non-null. A pos that cannot be found is never cached and is queried again on every
            // call.
            cached ?: PosDao.getById(posId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(Pos::class)) {
                    val storedCache = posNext.objectsToCache[Pos::class]
                    if (storedCache != null && computed != null) {
                        storedCache.put(posId, computed)
                    }
                }
            }
        }
    } else null

    val htmlLines = buildList {
        if (printHeader == true && pos != null) {
            pos.printHeaderLines?.forEach { line ->
                add(
                    """<p align="center" class="medium">${line.value}</p>"""
                )
            }
        }

        title?.let { title ->
            add("<h1>$title</h1>")
        }

        text?.let { text ->
            add("""<p class="medium">$text</p>""")
        }

        qrCode?.let { qrCode ->
            add("<qrcode>$qrCode</qrcode>")
        }

        barcode?.let { barcode ->
            add("<barcode type=\"${barcode.type ?: "CODE_39"}\">${barcode.data ?: ""}</barcode>")
        }

        lines?.forEach { line ->
            line.barcode?.let {
                add("<barcode type=\"${it.type ?: "CODE_39"}\">${it.data ?: ""}</barcode>")
            }

            line.text?.let { text ->
                val classes = listOfNotNull(line.fontSize.mapToClassString(), line.fontWeight.mapToClassString())
                    .joinToString(" ")
                add("""<p class="$classes">$text</p>""")
            }
            line.qrCode?.let {
                add("<qrcode>$it</qrcode>")
            }
            // This always uses the CODE_39 type, unlike line.barcode, which carries its own type.
            line.code39Barcode?.let {
                add("""<barcode type="CODE_39">$it</barcode>""")
            }
        }

        if (printFooter == true && pos != null) {
            pos.printFooterLines?.forEach { line ->
                add(
                    """<p align="center" class="medium">${line.value}</p>"""
                )
            }
        }
    }

    return htmlLines.joinToString(separator = "\n")
}

fun PluginApiInterface.FontWeight?.mapToClassString() =
    when (this) {
        PluginApiInterface.FontWeight.BOLD -> "bold"
        PluginApiInterface.FontWeight.NORMAL, null -> null
    }

fun PluginApiInterface.FontSize?.mapToClassString() =
    when (this) {
        PluginApiInterface.FontSize.XS -> "extraSmall"
        PluginApiInterface.FontSize.S -> "small"
        // A missing size falls back to medium, so every text line gets at least one class.
        null, PluginApiInterface.FontSize.M -> "medium"
        PluginApiInterface.FontSize.L -> "large"
        PluginApiInterface.FontSize.XL -> "extraLarge"
    }
