/*
 * Starts a registration workflow with the given request and suspends until it returns its
 * response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.RegistrationWorkflow

suspend fun claimTerminalResponse(
    registrationWorkflow: RegistrationWorkflow,
    request: RegistrationWorkflow.Request
): RegistrationWorkflow.Response {
    return registrationWorkflow.start(request)
}
