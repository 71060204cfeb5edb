/*
 * Holds the fields of an adjust transaction as one immutable record, except for its sequence
 * number, which overrides the Transaction property as a var so it can be assigned after
 * construction. Jackson's JsonProperty annotations map each property to a capitalized key. The
 * kotlinx Serializable annotation also lets the class go through kotlinx serialization, which
 * ignores those Jackson annotations and uses the Kotlin property names as keys.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a caller passes by name only the fields a
 * given request needs. Amount is marked Polymorphic, so kotlinx serialization resolves its
 * concrete subtype at runtime rather than statically.
 */
@Serializable
data class AdjustTransaction (
    @JsonProperty("MerchantID")
    val merchantID: String? = null,
    @JsonProperty("POSPackageID")
    val posPackageID: String? = null,
    @JsonProperty("SecureDevice")
    val secureDevice: String? = null,
    @JsonProperty("OperatorID")
    val operatorID: String? = null,
    @JsonProperty("UserTrace")
    val userTrace: String? = null,
    @JsonProperty("TranType")
    val tranType: String? = null,
    @JsonProperty("TranCode")
    val tranCode: String? = null,
    @JsonProperty("InvoiceNo")
    val invoiceNo: String? = null,
    @JsonProperty("RefNo")
    val refNo: String? = null,
    @JsonProperty("ReturnClearExpDate")
    val returnClearExpDate: String? = null,
    @JsonProperty("AuthCode")
    val authCode: String? = null,
    @JsonProperty("Amount")
    val amount: @Polymorphic Amount? = null,
    @JsonProperty("LaneID")
    val laneID: Int? = null,
    @JsonProperty("SequenceNo")
    override var sequenceNo: String? = null,
    @JsonProperty("RecordNo")
    val recordNo: String? = null,
    @JsonProperty("Frequency")
    val frequency: String? = null,
    @JsonProperty("AcqRefData")
    val acqRefData: String? = null,
    @JsonProperty("ProcessData")
    val processData: String? = null,
    @JsonProperty("TranDeviceID")
    val tranDeviceID: String? = null,
    @JsonProperty("ForceOffline")
    val forceOffline: String? = null,
    @JsonProperty("MaxTransactions")
    val maxTransactions: Int? = null,
    @JsonProperty("OfflineTransactionPurchaseLimit")
    val offlineTransactionPurchaseLimit: Double? = null
):Transaction
