/*
 * Models one outgoing terminal message as serializable data: a required header plus optional
 * request bodies, each null unless set.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

/**
 * When decoding, the generated serializer requires messageHeader, while every other property
 * defaults to null and may be absent; nothing here limits how many bodies are set.
 */
@Serializable
data class SaleToPOIRequest(

    val messageHeader: MessageHeader,
    val loginRequest: LoginRequest? = null,
    val logoutRequest: LogoutRequest? = null,
    val paymentRequest: PaymentRequest? = null,
    val reversalRequest: ReversalRequest? = null,
    val refundRequest: RefundRequest? = null,
    val diagnosisRequest: DiagnosisRequest? = null,
    val reconciliationRequest: ReconciliationRequest? = null,
    val displayRequest: DisplayRequest? = null,
    val resetTerminalRequest: ResetTerminalRequest? = null,
    val reservationRequest: ReservationRequest? = null,
    val updateReservationRequest: UpdateReservationRequest? = null,
    val completionRequest: CompletionRequest? = null,
)
