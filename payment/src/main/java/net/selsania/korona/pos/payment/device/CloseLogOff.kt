/*
 * Starts the log-off workflow with no request and returns its result.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.LogOffWorkflow

suspend fun closeLogOff(logOffWorkflow: LogOffWorkflow): Void? {
    return logOffWorkflow.start(null)
}
