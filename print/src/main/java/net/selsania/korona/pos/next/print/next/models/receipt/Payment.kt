/*
 * Models one payment on a receipt as a serializable record of the paid amount and the payment
 * method's name, with the amount encoded through a custom BigDecimal serializer.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * Both fields have defaults, so input that omits the amount decodes to BigDecimal.ZERO, and the
 * fixed serial name keeps the type's name the same wherever this class lives.
 */
@Serializable
@SerialName("Payment")
data class Payment(
    @JsonSchema.Description(
        "The amount, that has been paid."
    )
    @Serializable(with = JavaBigDecimalSerializer::class)
    val amount: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description(
        "The name of the payment method, that has been paid with."
    )
    val name: String = ""
)
