package net.selsania.korona.update.enums

/**
 * SCHEDULED means the parameters are validated first and the job starts only if they are accepted.
 */
enum class ExecutionStatus {
    CREATED,
    FINISHED,
    FAILED,
    RUNNING,
    CANCELLED,
    INVALID,
    /** Wird genutzt um die übergebenen Parameter zu validieren, und ggf. schon zu starten (werden die Parameter angenommen, wird der Job gestartet) */
    SCHEDULED
}
