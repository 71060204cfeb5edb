package net.selsania.korona.pos.next.sharedPos.components

/**
 * Localized texts for the TopAppBar entries; every field must be supplied, none has a default.
 */
data class TopAppBarTranslations(
    /**
     * Kurzbeschreibung: Text für Drucken-Option in TopAppBar
     */
    val print: String,
    /**
     * Kurzbeschreibung: POS-Profil in TopAppBar
     */
    val posProfile: String,
    /**
     * Kurzbeschreibung: Text für Einstellungen-Option in TopAppBar
     */
    val settings: String,
)
