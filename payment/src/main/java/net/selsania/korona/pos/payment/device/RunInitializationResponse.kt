/*
 * Runs an initialisation workflow with the given request and returns its response once the call
 * resumes.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.InitialisationWorkflow

suspend fun runInitializationResponse(
    initialisationWorkflow: InitialisationWorkflow,
    request: InitialisationWorkflow.Request
): InitialisationWorkflow.Response {
    return initialisationWorkflow.start(request)
}
