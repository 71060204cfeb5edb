/*
 * Holds a serializable end-of-day statement model whose nested PaymentSummary maps to and from the
 * apiv3 PaymentSummary type. The instance toApiv3 delegates to the companion object, so both
 * directions of the mapping live in one place. Reading from apiv3 resolves the payment method
 * reference with the given PosNext context.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

@Serializable
@SerialName(value = "EndOfDayStatement")
class EndOfDayStatement : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>,
    PrinterDevice.Printable {
    @Serializable
    class EndOfDayStatementSummary : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

    /**
     * Every field defaults to null, so a summary can be built or deserialized with any field
     * absent. The amounts name BigDecimalSerializer because kotlinx.serialization has no built-in
     * serializer for BigDecimal.
     */
    @Serializable
    data class PaymentSummary(
        val paymentMethod: ModelReference? = null,
        @Serializable(BigDecimalSerializer::class)
        val actualAmount: BigDecimal? = null,
        @Serializable(BigDecimalSerializer::class)
        val expectedAmount: BigDecimal? = null,
    ) : ToApiv3Convertable<cloud.apiv3.model.PaymentSummary> {
        /**
         * Routing through the companion keeps the instance call and the converter call on the same
         * mapping.
         */
        override fun toApiv3(): cloud.apiv3.model.PaymentSummary = Companion.toApiv3(this)

        companion object : Apiv3Converter<PaymentSummary, cloud.apiv3.model.PaymentSummary> {
            // Both amounts pass through unchanged, while the payment method is resolved with
            // ModelReference.fromApiv3OrNull and posNext.
            override fun fromApiv3(
                input: cloud.apiv3.model.PaymentSummary,
                posNext: PosNext,
                useFallback: Boolean,
            ): PaymentSummary =
                PaymentSummary(
                    actualAmount = input.actualAmount,
                    expectedAmount = input.expectedAmount,
                    paymentMethod = ModelReference.fromApiv3OrNull(input.paymentMethod, posNext),
                )

            // The safe call turns a null paymentMethod into null rather than failing.
            override fun toApiv3(input: PaymentSummary): cloud.apiv3.model.PaymentSummary =
                cloud.apiv3.model.PaymentSummary(
                    actualAmount = input.actualAmount,
                    expectedAmount = input.expectedAmount,
                    paymentMethod = input.paymentMethod?.toApiv3(),
                )
        }
    }

}

}
