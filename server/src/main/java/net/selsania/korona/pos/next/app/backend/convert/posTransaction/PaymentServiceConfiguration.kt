/*
 * Converts the apiv3 client's payment service configuration into the app message model. The public
 * entry reads the raw service type and maps it through toServiceType. It wraps the result in an
 * EnumWrapper and copies the device and merchant fields unchanged.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PaymentServiceConfiguration
import cloud.apiv3.model.PaymentServiceConfiguration as Apiv3PaymentServiceConfiguration

fun Apiv3PaymentServiceConfiguration.toPaymentServiceConfiguration(): PaymentServiceConfiguration {
    // Unknown or missing service types fall back to CASH
    val type = serviceType?.knownValue?.toServiceType()
        ?: PaymentServiceConfiguration.ServiceType.CASH
    // The wrapper gets the enum's own name and a one-element array holding that same constant, so
    // MERCURY yields the name MERCURY with the array [MERCURY].
    return PaymentServiceConfiguration(
        deviceUrl = deviceUrl,
        merchantKey = merchantKey,
        merchantName = merchantName,
        merchantSiteId = merchantSiteId,
        serviceType = EnumWrapper(type.name, arrayOf(type), PaymentServiceConfiguration.ServiceType::class)
    )
}

/**
 * One-to-one mapping by matching name. Because when is used as an expression without else, a new
 * constant in the apiv3 enum stops compilation until a branch is added here.
 */
fun Apiv3PaymentServiceConfiguration.ServiceTypeEnum.toServiceType() =
    when (this) {
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.CASH -> PaymentServiceConfiguration.ServiceType.CASH
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.DEFAULT_PAYMENT_TYPE -> PaymentServiceConfiguration.ServiceType.DEFAULT_PAYMENT_TYPE
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.MERCHANTWARE -> PaymentServiceConfiguration.ServiceType.MERCHANTWARE
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.MERCURY -> PaymentServiceConfiguration.ServiceType.MERCURY
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.KORONA_PREPAID -> PaymentServiceConfiguration.ServiceType.KORONA_PREPAID
        Apiv3PaymentServiceConfiguration.ServiceTypeEnum.CREDIT_AUTHORIZATION_TERMINAL -> PaymentServiceConfiguration.ServiceType.CREDIT_AUTHORIZATION_TERMINAL
    }
