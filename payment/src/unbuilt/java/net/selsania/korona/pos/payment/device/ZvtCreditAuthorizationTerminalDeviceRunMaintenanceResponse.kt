/*
 * Performs maintenance by running the software update workflow with the given request and
 * returning its response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SoftwareUpdateWorkflow

suspend fun runMaintenanceResponse(
    softwareUpdateWorkflow: SoftwareUpdateWorkflow,
    request: SoftwareUpdateWorkflow.Request
): SoftwareUpdateWorkflow.Response {
    return softwareUpdateWorkflow.start(request)
}
