/*
 * Converts an API additional-info record into the core receipt model. The conversion goes through
 * a local factory that replaces a null type or text with an empty value before calling the core
 * factory of the same name.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.additionalinfo

import cloud.apiv3.model.AdditionalInfo
import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.orEmpty
import net.selsania.korona.pos.calculations.apiv3.masterdata.toAdditionalReceiptInfoTypeReference
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo

fun AdditionalInfo.toCalculations(): AdditionalReceiptInfo =
  createAdditionalReceiptInfo(
    additionalReceiptInfoType = this.type,
    text = this.text
  )

/**
 * An explicit null text becomes an empty string, just as an omitted one does; the core call is
 * fully qualified because this function has the same name.
 */
fun createAdditionalReceiptInfo(
  additionalReceiptInfoType: ModelReference? = null,
  text: String? = ""
): AdditionalReceiptInfo = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createAdditionalReceiptInfo(
  additionalReceiptInfoType = additionalReceiptInfoType.orEmpty().toAdditionalReceiptInfoTypeReference(),
  text = text ?: ""
)
