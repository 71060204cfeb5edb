/*
 * Holds the fiscal details printed on a receipt as an immutable, serializable value, and gives
 * each property a Description annotation with its meaning.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description

/**
 * Every property has a default, so FiscalData() can be built with no arguments and
 * kotlinx.serialization fills any key missing from the input with that default; SerialName fixes
 * the serial name to FiscalData, independent of the Kotlin package.
 */
@Serializable
@SerialName("FiscalData")
data class FiscalData(
    @Description(
        "Indicates, how the fiscal data shall be displayed on the receipt."
    )
    val fiscalDataFormat: FiscalDataFormat = FiscalDataFormat.TEXT_AND_QR_CODE,
    @Description("The qr code data for the fiscal data.")
    val fiscalQR: String = "",
    @Description("Indicates, whether the fiscalization has failed or not.")
    val fiscalFailed: Boolean = false,
    @Description("The start time of the fiscalization.")
    val fiscalStartTime: String = "",
    @Description("The end time of the fiscalization.")
    val fiscalEndTime: String = "",
    @Description("The number of the fiscal transaction.")
    val fiscalTransactionNumber: Long = 0,
    @Description("The signature counter of the fiscal unit.")
    val fiscalSignatureCounter: Long = 0,
    @Description("The fiscal signature itself.")
    val fiscalSignature: String = "",
    @Description("The serial number of the fiscal unit.")
    val fiscalSerialNumberTSE: String = "",
    @Description("The id of the fiscal client.")
    val fiscalClientId: String = ""
)
