package net.selsania.korona.update.enums

/**
 * ALWAYS also restarts jobs that are not watched, such as jobs that terminate.
 */
enum class ServiceProgramRestartMode {
    NEVER,
    /** Startet unWatched-Jobs neu (Jobs mit z.B. terminierung) */
    ALWAYS,
    ON_ERROR,
    ON_SUCCESS
}
