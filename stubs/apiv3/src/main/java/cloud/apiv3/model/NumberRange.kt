// Stand-in for NumberRange of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class NumberRange(
    val caseSensitive: Boolean? = null,
    val expression: String? = null,
    val externalSystemCall: ModelReference? = null,
    val regularExpression: String? = null,
    val tag: ModelReference? = null,
    val voucherConfiguration: ModelReference? = null,
    val function: @Serializable(with = NumberRange.FunctionEnum.Serializer::class) EnumWrapper<NumberRange.FunctionEnum>? = null,
) {
    @Serializable
    enum class FunctionEnum {
        ADD_ACCOUNT_TRANSACTION, ADD_SALE, ADD_SALE_SERIAL_NUMBER, BOOK_INSTORE_EAN_ACCOUNT_5, BOOK_INSTORE_EAN_ACCOUNT_6, BOOK_INSTORE_EAN_PRICE_4, BOOK_INSTORE_EAN_PRICE_5, BOOK_INSTORE_EAN_PRICE_6, BOOK_INSTORE_EAN_WEIGHT_5, BOOK_INSTORE_EAN_WEIGHT_5_TWO_DECIMAL_PLACES, DEBIT_VOUCHER, EXECUTE_EXTERNAL_SYSTEM_CALL, HANDLE_VOUCHER, LOGIN_CASHIER, LOGOUT_CASHIER, OPEN_CUSTOMER_ORDER, OPEN_DELIVERY_NOTE, OPEN_INVOICE, OPEN_KORONA_RESOURCE_BOOKING, OPEN_QUOTE, OPEN_RENTAL, REDEEM_COUPON, REDEEM_EXTERNAL_COUPON, SET_CASH_DRAWER, SET_DIGITAL_RECEIPT_EMAIL, SET_RECEIPT_CAMPAIGN_CARD_NUMBER, SET_RECEIPT_CUSTOMER, SET_RECEIPT_CUSTOMER_GROUP, SET_RECEIPT_CUSTOMER_NUMBER, SET_RECEIPT_ORDER_NUMBER, SET_SALE_SELLER, SET_SALE_TAG, SHOW_BUTTON_LAYOUT;

        object Serializer : KSerializer<EnumWrapper<FunctionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FunctionEnum::class)
    }
}
