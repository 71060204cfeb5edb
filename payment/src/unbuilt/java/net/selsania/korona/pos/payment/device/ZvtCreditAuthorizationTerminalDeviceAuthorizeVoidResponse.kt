/*
 * Reverses a prior authorization by starting the reversal workflow without blocking, then returns
 * its processed response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SimpleReversalWorkflow

suspend fun ZvtCreditAuthorizationTerminalDevice.authorizeVoidResponse(
    reversalWorkflow: SimpleReversalWorkflow,
    request: SimpleReversalWorkflow.Request
): SimpleReversalWorkflow.Response {
    val workflowRequest = reversalWorkflow.startNonBlocking(request)

    // Assigned before awaiting the response, as in the sales path.
    currentWorkflowRequest = workflowRequest

    return workflowRequest.process()
}
