/*
 * Declares the five item division kinds as a plain enum with no data.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

enum class ItemDivisionType {
    AMOUNT, UP_TO_AMOUNT, UP_TO_PRICE, PRICE, ALL
}
