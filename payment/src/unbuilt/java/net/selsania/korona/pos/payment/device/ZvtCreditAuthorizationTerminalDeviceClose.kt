/*
 * Logs off the terminal by starting the log-off workflow with a null request.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.LogOffWorkflow

suspend fun close(logOffWorkflow: LogOffWorkflow) {
    logOffWorkflow.start(null)
}
