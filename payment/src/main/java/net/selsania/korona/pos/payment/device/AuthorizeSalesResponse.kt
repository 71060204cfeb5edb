/*
 * Runs a sales authorization workflow, storing the running request on the device before waiting
 * for its response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SimpleAuthorizationWorkflow

suspend fun ZvtCreditAuthorizationTerminalDevice.authorizeSalesResponse(
    authorizationWorkflow: SimpleAuthorizationWorkflow,
    request: SimpleAuthorizationWorkflow.Request
): SimpleAuthorizationWorkflow.Response {
    val authorizationWorkflowRequest = authorizationWorkflow.startNonBlocking(request)
    // Assigned before process() suspends, so the device holds this request while it runs.
    currentWorkflowRequest = authorizationWorkflowRequest

    return authorizationWorkflowRequest.process()
}
