/*
 * Holds the fields of an EMV return transaction as one record in which every field is nullable and
 * defaults to null, so a caller sets only what a given request needs. Nested Account and Amount
 * values sit beside plain strings, and sequenceNo is the only var: it overrides a Transaction
 * member, so it can be changed after construction.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

/**
 * Two mappings apply here. Jackson reads and writes each property under the key named in its
 * JsonProperty, such as MerchantID. The kotlinx.serialization plugin ignores those annotations and
 * uses the Kotlin names, such as merchantId. For that plugin to compile, Account and Amount must
 * also be serializable.
 */
@Serializable
data class EMVReturnTransaction(
    @JsonProperty("MerchantID")
    val merchantId: String? = null,
    @JsonProperty("POSPackageID")
    val posPackageID: String? = null,
    @JsonProperty("SecureDevice")
    val secureDevice: String? = null,
    @JsonProperty("OperatorID")
    val operatorID: String? = null,
    @JsonProperty("UserTrace")
    val userTrace: String? = null,
    @JsonProperty("CardType")
    val cardType: String? = null,
    @JsonProperty("TranCode")
    val tranCode: String? = null,
    @JsonProperty("ProcessorToken")
    val processorToken: String? = null,
    @JsonProperty("Account")
    val account: Account? = null,
    @JsonProperty("InvoiceNo")
    val invoiceNo: String? = null,
    @JsonProperty("RefNo")
    val refNo: String? = null,
    @JsonProperty("ReturnClearExpDate")
    val returnClearExpDate: String? = null,
    @JsonProperty("Amount")
    val amount: Amount? = null,
    @JsonProperty("LaneID")
    val laneID: String? = null,
    @JsonProperty("Duplicate")
    val duplicate: String? = null,
    @JsonProperty("SequenceNo")
    override var sequenceNo: String? = null,
    @JsonProperty("OKAmount")
    val okAmount: String? = null,
    @JsonProperty("RecordNo")
    val recordNo: String? = null,
    @JsonProperty("Frequency")
    val frequency: String? = null,
    @JsonProperty("TranDeviceID")
    val tranDeviceID: String? = null,
    @JsonProperty("CardHolderID")
    val cardHolderID: String? = null,
    @JsonProperty("ForceOffline")
    val forceOffline: String? = null,
    @JsonProperty("MaxTransactions")
    val maxTransactions: String? = null,
    @JsonProperty("OfflineTransactionPurchaseLimit")
    val offlineTransactionPurchaseLimit: String? = null
) : Transaction
