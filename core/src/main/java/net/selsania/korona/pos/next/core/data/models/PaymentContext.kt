package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.data.models.payment.Payment

/**
 * Represents a payment context within the point-of-sale system.
 *
 * This data class encapsulates the details of a payment, and can be
 * used to associate a potential payment with a producer. The payment
 * property is optional and thus nullable.
 *
 * @property payment The payment details, represented by a Payment object,
 * which can be null if no payment is associated.
 */
data class PaymentContext(val payment: Payment?) : ProducerContext
