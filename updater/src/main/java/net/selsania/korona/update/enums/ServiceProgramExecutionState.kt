/*
 * Four execution states of a service program: running, failed, done and scheduled.
 */
package net.selsania.korona.update.enums

enum class ServiceProgramExecutionState {
    RUNNING, FAILED, DONE, SCHEDULED
}
