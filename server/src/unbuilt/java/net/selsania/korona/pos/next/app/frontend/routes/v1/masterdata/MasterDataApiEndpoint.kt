/*
 * Lists twenty-one master data kinds in an internal enum, visible only within its module.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterdata

internal enum class MasterDataApiEndpoint {
    ACCOUNT,
    ASSORTMENT,
    CASHIER,
    CASHIER_ROLE,
    CASHIER_VERIFICATION_REQUIREMENT,
    COMMODITY_GROUP,
    CURRENCY,
    CUSTOMER,
    CUSTOMER_GROUP,
    EXTERNAL_SYSTEM_CALL,
    IMAGE,
    INFO_TEXT,
    LANGUAGE,
    ORGANIZATIONAL_UNIT,
    PAYMENT_METHOD,
    POINT_OF_SALE,
    PRODUCT,
    RECEIPT_LAYOUT_CONFIGURATION,
    SALES_TAX,
    SECTOR,
    TAG,
    /**
     * This semicolon closes the constant list, so any members added to the enum must follow it.
     */
    ;
}
