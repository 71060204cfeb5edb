package net.selsania.korona.update.enums

/**
 * Selects how a command string is run.
 */
enum class ExecutionProtocol {
    /** Klassische OS Kommandozeile */
    EXEC,
    /** Entweder BSC bzw. Classname */
    JAVA,
    /** Ausführung in der Shell */
    SHELL
}
