/*
 * Holds a decoded terminal reply as a required header plus one nullable field per response kind,
 * each defaulting to null so only the bodies present are set.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

/**
 * Only messageHeader has no default, so the generated serializer fails decoding input that lacks
 * it, while any response field may be absent.
 */
@Serializable
data class SaleToPOIResponse(
    val messageHeader: MessageHeader,
    val loginResponse: LoginResponse? = null,
    val logoutResponse: LogoutResponse? = null,
    val paymentResponse: PaymentResponse? = null,
    val reversalResponse: ReversalResponse? = null,
    val refundResponse: RefundResponse? = null,
    val diagnosisResponse: DiagnosisResponse? = null,
    val reconciliationResponse: ReconciliationResponse? = null,
    val displayResponse: DisplayResponse? = null,
    val resetTerminalResponse: ResetTerminalResponse? = null,
    val reservationResponse: ReservationResponse? = null,
    val updateReservationResponse: UpdateReservationResponse? = null,
    val completionResponse: CompletionResponse? = null,
)
