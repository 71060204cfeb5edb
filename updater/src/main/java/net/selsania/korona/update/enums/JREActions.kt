package net.selsania.korona.update.enums

/**
 * ACTIVATE adds the runtime to the classpath, and DELETE removes it from disk.
 */
enum class JREActions {
    /* In den Klassenpfad (POS) aufnehmen */
    ACTIVATE,
    /* Von der HDD löschen */
    DELETE
}
