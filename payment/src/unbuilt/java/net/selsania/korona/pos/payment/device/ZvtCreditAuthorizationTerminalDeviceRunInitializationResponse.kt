/*
 * Runs the initialisation workflow with the given request and returns its response from a
 * suspending call.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.InitialisationWorkflow

suspend fun runInitializationResponse(
    initialisationWorkflow: InitialisationWorkflow,
    request: InitialisationWorkflow.Request
): InitialisationWorkflow.Response {
    return initialisationWorkflow.start(request)
}
