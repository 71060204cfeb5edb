/*
 * Claims the terminal by running the registration workflow with the given request; unlike the
 * sales and void paths, it records no device state.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.RegistrationWorkflow

suspend fun claimTerminalResponse(
    registrationWorkflow: RegistrationWorkflow,
    request: RegistrationWorkflow.Request
): RegistrationWorkflow.Response {
    return registrationWorkflow.start(request)
}
