/*
 * Runs an end-of-day workflow for the request, suspending until it returns a response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.EndOfDayWorkflow

suspend fun runEndOfDayResponse(
    endOfDayWorkflow: EndOfDayWorkflow, request: EndOfDayWorkflow.Request
): EndOfDayWorkflow.Response {
    return endOfDayWorkflow.start(request)
}
