package net.selsania.korona.update.enums

/**
 * A JOB runs and terminates, while a SERVICE keeps running in the background.
 */
enum class ServiceProgramType {
    /** Scheduled Tasks bzw. JobSystems --> Klassenbezeichnung der Task (scheduler) */
    JOB,
    /** Daemon - Run in background  - not terminated  */
    SERVICE
}
