package net.selsania.korona.pos.next.sharedPos.components

/**
 * Localized labels for the two navigation buttons of the PosViewWrapper; both are required.
 */
data class PosViewWrapperTranslations(
    /**
     * Kurz: back
     * Beschreibung:
     * Übersetzung der Zurück-Schaltfläche im PosViewWrapper
     */
    val back: String,
    /**
     * Kurz: close
     * Beschreibung:
     * Übersetzung der Schließen-Schaltfläche im PosViewWrapper
     */
    val close: String
)
