/*
 * Builds an AdditionalReceiptInfo for the given info type, with the text defaulting to an empty
 * string.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo

import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference

fun createAdditionalReceiptInfo(additionalReceiptInfoType: AdditionalReceiptInfoTypeReference, text: String = "") =
    AdditionalReceiptInfo(additionalReceiptInfoType, text)
