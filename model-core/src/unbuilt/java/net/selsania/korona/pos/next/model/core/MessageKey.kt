/*
 * Lists the keys for messages reported across the point-of-sale model, grouped by area such as
 * payments, sales transactions, devices, fiscal units and vouchers. The nested serializer reads
 * and writes these keys wrapped in EnumWrapper rather than as bare enum values. It builds one
 * EnumWrapperSerializer from the full constant list and this class, then forwards its descriptor
 * and both directions of conversion to that instance. The wire form is therefore whatever that
 * serializer defines.
 */
package net.selsania.korona.pos.next.model.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * Blank lines group the constants only for reading. entries still returns every constant in
 * declaration order, so a key added anywhere here reaches the serializer's list without other
 * changes.
 */
enum class MessageKey {
    PLUGIN_API_ACTION_NOT_SUPPORTED,
    PLUGIN_API_ACTION_FAILED,

    CASHIER_NOT_FOUND,

    GENERAL_ERROR,
    MISSING_PERMISSION,
    MISSING_FIELDS,
    NOT_SUPPORTED,
    STUDIO_NOT_ACCESSIBLE,
    IMAGE_MALFORMED,
    AUTH_FAILED,
    ADDITIONAL_INFO_TYPE_NOT_FOUND,
    ACTION_REQUIRES_PAYMENT_STATE,
    ACTION_REQUIRES_BOOKING_STATE,
    PRODUCER_EXECUTION_FAILED,

    POS_NOT_FOUND,
    POS_OFFLINE,

    POS_PROFILE_NOT_FOUND,
    POS_PROFILE_NOT_IN_ALTERNATIVES,

    PAYMENT_AMOUNT_EXCEEDS_LIMIT,
    PAYMENT_AUTHORIZATION_FAILED,
    PAYMENT_FAILED,
    PAYMENT_NOT_FOUND,
    PAYMENT_METHOD_REQUIRES_CUSTOMER,
    PAYOUT_WITHOUT_GIVEN_AMOUNT,
    NO_CHANGE_ALLOWED,

    PAYMENT_ADJUSTMENT_FAILED,
    PAYMENT_TIP_FAILED,
    PAYMENT_REVERSAL_FAILED,
    PAYMENT_METHOD_NOT_FOUND,


    SALES_TRANSACTION_ALREADY_CANCELED,
    SALES_TRANSACTION_ALREADY_LOCKED,
    SALES_TRANSACTION_UNABLE_TO_LOCK,
    SALES_TRANSACTION_UNABLE_TO_UNLOCK,
    SALES_TRANSACTION_NOT_FOUND,
    CANNOT_PARK_EMPTY_SALES_TRANSACTION,
    SALES_TRANSACTION_PAYMENT_REQUIRED,
    TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION,

    ECONOMIC_ZONE_NOT_FOUND,

    SALE_NOT_FOUND,
    PRODUCT_NOT_FOUND,
    PRODUCT_SALE_BLOCKED,
    PRICE_NOT_CHANGEABLE,
    SALE_BUNDLE_NOT_MODIFIABLE,
    QUANTITY_NOT_CHANGEABLE,
    MORE_SERIAL_NUMBERS_REQUIRED,
    PRICE_OUT_OF_BOUNDS,
    RETURN_ITEM_QUANTITY_OVERFLOW,

    ACCOUNT_NOT_FOUND,
    ACCOUNT_TRANSACTION_NOT_FOUND,
    ACCOUNT_TRANSACTION_NOT_MODIFIABLE,

    DEVICE_NOT_FOUND,
    DEVICE_NOT_INITIALIZED_PROPERLY,
    NO_PRINTER_FOUND,
    CASH_DRAWER_STILL_OPEN,
    VERIFICATION_FAILED,

    CUSTOMER_NOT_FOUND,
    CUSTOMER_GROUP_NOT_FOUND,

    FISCAL_GENERAL_ERROR,
    FISCAL_NO_CONFIG_FOUND,
    FISCAL_SWISSBIT_INSTALL_FAILED,
    FISCAL_NO_UNIT_CONNECTED,
    FISCAL_FAIL_TO_UPDATE_BACKOFFICE,
    FISCAL_PRE_CONFIG_MISSING_OR_INCOMPLETE,
    FISCAL_SERVICE_NOT_SUPPORTED,
    FISCAL_UNIT_IN_SELF_TEST,

    STOCK_ORDER_NOT_FOUND,
    ONLY_PARTIAL_AMOUNT_OF_ITEMS_ADDED,
    STORE_ORDER_CANNOT_BE_EMPTY,

    VOUCHER_NOT_FOUND,
    VOUCHER_CONFIGURATION_NOT_FOUND,
    VOUCHER_TRANSACTION_NOT_FOUND,
    VOUCHER_ALREADY_REDEEMED,

    CUSTOMER_ORDER_NOT_FOUND,

    Z_COUNT_NOT_EQUAL,
    END_OF_DAY_STATEMENT_NOT_FOUND,

    CASH_COUNTING_OUT_OF_BOUNDS,

    /**
     * The semicolon closes the constant list and is required because the enum body continues with
     * the Serializer object.
     */
    EXTERNAL_SYSTEM_CALL_FAILED;


    object Serializer : KSerializer<EnumWrapper<MessageKey>> {
        /**
         * The constant list is passed as a lambda, so the list from entries is built only when
         * that lambda is invoked.
         */
        private val delegate = EnumWrapperSerializer({ entries.toList() }, MessageKey::class)
        /**
         * Returning the delegate's descriptor keeps the schema that formats see in line with how
         * the delegate encodes and decodes.
         */
        override val descriptor: SerialDescriptor
            get() = delegate.descriptor

        override fun serialize(encoder: Encoder, value: EnumWrapper<MessageKey>) =
            delegate.serialize(encoder, value)

        override fun deserialize(decoder: Decoder): EnumWrapper<MessageKey> =
            delegate.deserialize(decoder)
    }
}
