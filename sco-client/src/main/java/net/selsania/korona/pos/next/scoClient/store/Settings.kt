/*
 * Serializable record of server connection, display preferences and template source; keys missing
 * from stored data decode to these defaults.
 */
package net.selsania.korona.pos.next.scoClient.store

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

/**
 * Only desktopScreenSize and usedTemplate start non-null; every other field stays null until set.
 */
@Serializable
data class Settings(
    val posServerAddress: String? = null,
    val posId: String? = null,
    val posServerToken: String? = null,

    val languageTag: String? = null,
    val theme: AppTheme? = null,
    val desktopScreenSize: DesktopScreenSize? = DesktopScreenSize.WINDOW,

    val scoTemplateDownloadUrl: String? = null,
    val usedTemplate: UsedTemplate = UsedTemplate.EMBEDDED,
)
