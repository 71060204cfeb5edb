/*
 * Converts a cloud API v3 number range into the core calculations NumberRange through one
 * extension function. The function picks a core Function value, turns missing strings into empty
 * ones and a missing case flag into false, and maps the optional external system call, tag and
 * voucher configuration with the masterdata helpers. Everything is then passed to
 * createNumberRange.
 */
package net.selsania.korona.pos.calculations.apiv3.number

import cloud.apiv3.model.NumberRange.FunctionEnum
import net.selsania.korona.pos.calculations.apiv3.masterdata.toExternalSystemCallReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toVoucherDefinitionReference
import net.selsania.korona.pos.calculations.core.number.NumberRange
import net.selsania.korona.pos.calculations.core.number.createNumberRange

/**
 * Builds the result in one createNumberRange call, so every field is derived from this API object
 * alone.
 */
fun cloud.apiv3.model.NumberRange.toCalculations(): NumberRange {
    return createNumberRange(
        function =
            if (voucherConfiguration != null && expression.isNullOrEmpty() && regularExpression.isNullOrEmpty()) {
                NumberRange.Function.HANDLE_VOUCHER
            } else {
                // Used as an expression with no else branch, this when must cover null and every
                // FunctionEnum constant, so a new constant stops compilation until it is mapped
                // here. A missing function, or a null knownValue, falls back to ADD_SALE.
                when (function?.knownValue) {
                    null -> NumberRange.Function.ADD_SALE
                    FunctionEnum.ADD_SALE -> NumberRange.Function.ADD_SALE
                    FunctionEnum.ADD_ACCOUNT_TRANSACTION -> NumberRange.Function.ADD_ACCOUNT_TRANSACTION
                    FunctionEnum.SET_RECEIPT_ORDER_NUMBER -> NumberRange.Function.SET_RECEIPT_ORDER_NUMBER
                    FunctionEnum.REDEEM_COUPON -> NumberRange.Function.REDEEM_COUPON
                    FunctionEnum.LOGIN_CASHIER -> NumberRange.Function.LOGIN_CASHIER
                    FunctionEnum.OPEN_KORONA_RESOURCE_BOOKING -> NumberRange.Function.OPEN_KORONA_RESOURCE_BOOKING
                    FunctionEnum.SET_RECEIPT_CUSTOMER -> NumberRange.Function.SET_RECEIPT_CUSTOMER
                    FunctionEnum.SET_RECEIPT_CUSTOMER_GROUP -> NumberRange.Function.SET_RECEIPT_CUSTOMER_GROUP
                    FunctionEnum.SET_RECEIPT_CUSTOMER_NUMBER -> NumberRange.Function.SET_RECEIPT_CUSTOMER_NUMBER
                    FunctionEnum.LOGOUT_CASHIER -> NumberRange.Function.LOGOUT_CASHIER
                    FunctionEnum.OPEN_INVOICE -> NumberRange.Function.OPEN_INVOICE
                    FunctionEnum.SET_CASH_DRAWER -> NumberRange.Function.SET_CASH_DRAWER
                    FunctionEnum.ADD_SALE_SERIAL_NUMBER -> NumberRange.Function.ADD_SALE_SERIAL_NUMBER
                    FunctionEnum.SHOW_BUTTON_LAYOUT -> NumberRange.Function.SHOW_BUTTON_LAYOUT
                    FunctionEnum.OPEN_CUSTOMER_ORDER -> NumberRange.Function.OPEN_CUSTOMER_ORDER
                    FunctionEnum.OPEN_DELIVERY_NOTE -> NumberRange.Function.OPEN_DELIVERY_NOTE
                    FunctionEnum.OPEN_QUOTE -> NumberRange.Function.OPEN_QUOTE
                    FunctionEnum.OPEN_RENTAL -> NumberRange.Function.OPEN_RENTAL
                    FunctionEnum.BOOK_INSTORE_EAN_PRICE_4 -> NumberRange.Function.BOOK_INSTORE_EAN_PRICE_4
                    FunctionEnum.BOOK_INSTORE_EAN_PRICE_5 -> NumberRange.Function.BOOK_INSTORE_EAN_PRICE_5
                    FunctionEnum.BOOK_INSTORE_EAN_PRICE_6 -> NumberRange.Function.BOOK_INSTORE_EAN_PRICE_6
                    FunctionEnum.SET_SALE_SELLER -> NumberRange.Function.SET_SALE_SELLER
                    FunctionEnum.EXECUTE_EXTERNAL_SYSTEM_CALL -> NumberRange.Function.EXECUTE_EXTERNAL_SYSTEM_CALL
                    FunctionEnum.SET_RECEIPT_CAMPAIGN_CARD_NUMBER -> NumberRange.Function.SET_RECEIPT_CAMPAIGN_CARD_NUMBER
                    FunctionEnum.BOOK_INSTORE_EAN_WEIGHT_5 -> NumberRange.Function.BOOK_INSTORE_EAN_WEIGHT_5
                    FunctionEnum.BOOK_INSTORE_EAN_WEIGHT_5_TWO_DECIMAL_PLACES -> NumberRange.Function.BOOK_INSTORE_EAN_WEIGHT_5_TWO_DECIMAL_PLACES
                    FunctionEnum.BOOK_INSTORE_EAN_ACCOUNT_5 -> NumberRange.Function.BOOK_INSTORE_EAN_ACCOUNT_5
                    FunctionEnum.BOOK_INSTORE_EAN_ACCOUNT_6 -> NumberRange.Function.BOOK_INSTORE_EAN_ACCOUNT_6
                    FunctionEnum.DEBIT_VOUCHER -> NumberRange.Function.DEBIT_VOUCHER
                    // An explicit HANDLE_VOUCHER maps directly, even when no voucher configuration
                    // is present.
                    FunctionEnum.HANDLE_VOUCHER -> NumberRange.Function.HANDLE_VOUCHER
                    FunctionEnum.REDEEM_EXTERNAL_COUPON -> NumberRange.Function.REDEEM_EXTERNAL_COUPON
                    FunctionEnum.SET_DIGITAL_RECEIPT_EMAIL -> NumberRange.Function.SET_DIGITAL_RECEIPT_EMAIL
                    FunctionEnum.SET_SALE_TAG -> NumberRange.Function.SET_SALE_TAG
                }
            },
        expression = expression.orEmpty(),
        regularExpression = regularExpression.orEmpty(),
        caseSensitive = caseSensitive == true,
        externalSystemCall = externalSystemCall?.toExternalSystemCallReference(),
        tag = tag?.toTagReference(),
        voucherDefinition = voucherConfiguration?.toVoucherDefinitionReference(),
    )
}
