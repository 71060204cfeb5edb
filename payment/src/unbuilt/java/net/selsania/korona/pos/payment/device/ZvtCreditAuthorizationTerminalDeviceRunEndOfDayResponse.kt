/*
 * Runs the end-of-day workflow for the given request and returns its response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.EndOfDayWorkflow

suspend fun runEndOfDayResponse(
    endOfDayWorkflow: EndOfDayWorkflow,
    request: EndOfDayWorkflow.Request
): EndOfDayWorkflow.Response {
    return endOfDayWorkflow.start(request)
}
