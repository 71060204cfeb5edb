/*
 * Authorizes a sale by starting the workflow without blocking, then returns the response from
 * processing the started request.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SimpleAuthorizationWorkflow

suspend fun ZvtCreditAuthorizationTerminalDevice.authorizeSalesResponse(
    authorizationWorkflow: SimpleAuthorizationWorkflow,
    request: SimpleAuthorizationWorkflow.Request
): SimpleAuthorizationWorkflow.Response {
    val workflowRequest = authorizationWorkflow.startNonBlocking(request)

    // Recorded on the device before process() suspends, so the device holds the running request
    // while it waits.
    currentWorkflowRequest = workflowRequest

    return workflowRequest.process()
}
