/*
 * Holds the POS client's configuration as one immutable, serializable value, with most fields
 * defaulting to null.
 */
package net.selsania.korona.pos.next.posClient.store

import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

/**
 * Constructing or decoding without customerDisplayServerToken yields a fresh random UUID each
 * time, and desktopScreenSize alone defaults to WINDOW rather than null.
 */
@Serializable
data class Settings(
    val posServerAddress: String? = null,
    val posId: String? = null,
    val posServerToken: String? = null,
    val languageTag: String? = null,
    val theme: AppTheme? = null,
    val desktopScreenSize: DesktopScreenSize? = DesktopScreenSize.WINDOW,
    val customerDisplayServerToken: String = UUID.generateUUID().toString(),
)
