/*
 * Starts a diagnosis workflow with the request and suspends until its response is available.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.DiagnosisWorkflow

suspend fun runDiagnosisResponse(
    diagnosisWorkflow: DiagnosisWorkflow, request: DiagnosisWorkflow.Request
): DiagnosisWorkflow.Response {
    return diagnosisWorkflow.start(request)
}
