/*
 * Fetches a Square payment refund by its id and returns the refund's status string.
 */
package net.selsania.korona.pos.payment.device

fun SquarePaymentCreditAuthorizationTerminalDevice.queryRefundStatus(refundId: String): String = squareClient.refundsApi.getPaymentRefund(refundId).refund.status
