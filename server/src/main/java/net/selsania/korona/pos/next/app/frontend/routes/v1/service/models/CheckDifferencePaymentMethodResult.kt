/*
 * Holds a single decimal difference as a serializable model named
 * CheckDifferencePaymentMethodResult.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The difference is encoded through BigDecimalSerializer, since BigDecimal has no built-in
 * serializer.
 */
@Serializable
@SerialName("CheckDifferencePaymentMethodResult")
data class CheckDifferencePaymentMethodResult(
    @Serializable(BigDecimalSerializer::class)
    val difference: BigDecimal
)
