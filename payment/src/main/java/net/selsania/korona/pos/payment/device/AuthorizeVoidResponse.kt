/*
 * Runs a reversal workflow the same way: the started request is stored on the device, then
 * awaited.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SimpleReversalWorkflow

suspend fun ZvtCreditAuthorizationTerminalDevice.authorizeVoidResponse(
    reversalWorkflow: SimpleReversalWorkflow,
    request: SimpleReversalWorkflow.Request
): SimpleReversalWorkflow.Response {
    val reversalWorkflowRequest = reversalWorkflow.startNonBlocking(request)
    // Replaces any request stored earlier.
    currentWorkflowRequest = reversalWorkflowRequest

    return reversalWorkflowRequest.process()
}
