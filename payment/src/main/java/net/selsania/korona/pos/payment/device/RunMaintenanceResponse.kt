/*
 * Runs a software update workflow and returns its response, without storing the request on any
 * device.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.SoftwareUpdateWorkflow

suspend fun runMaintenanceResponse(
    softwareUpdateWorkflow: SoftwareUpdateWorkflow, request: SoftwareUpdateWorkflow.Request
): SoftwareUpdateWorkflow.Response {
    return softwareUpdateWorkflow.start(request)
}
