/*
 * Repeats a receipt by running the repeat-receipt workflow with the given request and returning
 * its response.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.workflow.RepeatReceiptWorkflow

suspend fun runRepeatReceiptResponse(
    repeatReceiptWorkflow: RepeatReceiptWorkflow,
    request: RepeatReceiptWorkflow.Request
): RepeatReceiptWorkflow.Response {
    return repeatReceiptWorkflow.start(request)
}
