/*
 * Runs the diagnosis workflow with the given request and returns the response its start call
 * yields.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.DiagnosisWorkflow

suspend fun runDiagnosisResponse(
    diagnosisWorkflow: DiagnosisWorkflow,
    request: DiagnosisWorkflow.Request
): DiagnosisWorkflow.Response {
    return diagnosisWorkflow.start(request)
}
