/*
 * Maps manual discounts between the app message model and the core model. Going to core, missing
 * details are filled from the first DiscountConfiguration read from the master data store: the
 * level, and which sales may be discounted.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.DiscountConfiguration
import cloud.apiv3.model.DiscountConfigurationSystemDiscountLevel

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.model.app.message.ManualDiscount as AppManualDiscount

/**
 * Maps Next App [AppManualDiscount] to Next core [ManualDiscount].
 */
internal fun AppManualDiscount.toCoreModel(receiptDiscount: Boolean): ManualDiscount {
    // This is read on every call, and with nothing stored the configuration is null, so the
    // fallbacks below apply.
    val discountConfiguration = Bootstrap.posNext.cloudApiStore
        .stored<DiscountConfiguration>()
        .getAll(asyncTx = Bootstrap.posNext.masterDataDatabase) // fetch all discount config objects
        .firstOrNull() // take the first discount config

    // An explicit level wins. Otherwise the first system level whose type is RECEIPT for receipt
    // discounts, or SALE for the rest, is used, and 0 if none matches. For example, level null,
    // receiptDiscount true and stored levels SALE 2 and RECEIPT 5 give 5.
    return ManualDiscount(
        operand = operand.toJavaBigDecimal(),
        level = this.level ?: (
                discountConfiguration?.systemDiscountLevels
                    .orEmpty()
                    .firstOrNull { discount ->
                        discount.type?.knownValue == when (receiptDiscount) {
                            true -> DiscountConfigurationSystemDiscountLevel.TypeEnum.RECEIPT
                            else -> DiscountConfigurationSystemDiscountLevel.TypeEnum.SALE
                        }
                    }
                    ?.level ?: 0
                ),
        label = label,
        receiptDiscount = receiptDiscount,
        discountType = when (discountType.knownValue) {
            AppManualDiscount.DiscountType.ABSOLUTE -> ManualDiscount.DiscountType.ABSOLUTE
            AppManualDiscount.DiscountType.RELATIVE -> ManualDiscount.DiscountType.RELATIVE
            // A discount type that the wrapper does not know fails the whole conversion with a
            // general error instead of falling back to a default.
            null -> throw NextException(
                message = "Unknown ${AppManualDiscount.DiscountType::class.simpleName}: ${discountType.unknownValue}",
                messageKey = MessageKey.GENERAL_ERROR
            )
        },
        discountableSales = when (discountConfiguration?.discountCalculationType?.knownValue) {
            // Only the DISCOUNTABLE_SALES calculation type restricts the discount; a missing
            // configuration or any other type gives ALL.
            DiscountConfiguration.DiscountCalculationTypeEnum.DISCOUNTABLE_SALES -> ManualDiscount.DiscountableSales.ONLY_DISCOUNTABLES
            else -> ManualDiscount.DiscountableSales.ALL
        }
    )
}

internal fun ManualDiscount.toPosTransactionManualDiscount(): AppManualDiscount {

    // receiptDiscount and discountableSales are not passed back, so a round trip rebuilds them
    // from the caller's flag and the stored configuration.
    return AppManualDiscount(
        label = label,
        operand = operand.toKotlinBigDecimal(),
        discountType = with(EnumWrapper) {
            when (discountType) {
                ManualDiscount.DiscountType.ABSOLUTE -> AppManualDiscount.DiscountType.ABSOLUTE
                ManualDiscount.DiscountType.RELATIVE -> AppManualDiscount.DiscountType.RELATIVE
            }.wrap()
        },
        level = level
    )
}
