/*
 * Models one EMV sale request as a flat set of optional fields, each bound by Jackson's
 * @JsonProperty to a capitalized JSON key such as MerchantID. Every property defaults to null, so
 * callers pass only the fields a given transaction needs, by named arguments. The class implements
 * Transaction, and sequenceNo is its only var, so it can be assigned after construction while
 * every other field stays fixed.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

@Serializable
data class EMVSaleTransaction (
	@JsonProperty("MerchantID") val merchantID : String? = null,
	@JsonProperty("OperatorID") val operatorID : String? = null,
	@JsonProperty("POSPackageID") val posPackageID : String? = null,
	@JsonProperty("SecureDevice") val secureDevice : String? = null,
	@JsonProperty("UserTrace") val userTrace : String? = null,
	@JsonProperty("CardType") val cardType : String? = null,
	@JsonProperty("TranCode") val tranCode : String? = null,
	@JsonProperty("ProcessorToken") val processorToken : String? = null,
	@JsonProperty( "CollectData") val collectData : String? = null,
	@JsonProperty("Account") val account : Account? = null,
	@JsonProperty("InvoiceNo") val invoiceNo : String? = null,
	@JsonProperty("RefNo") val refNo : String? = null,
	@JsonProperty("ReturnClearExpDate") val returnClearExpDate : String? = null,
	@Polymorphic @JsonProperty("Amount") val amount : Amount? = null,
	@JsonProperty("LaneID") val laneID : String? = null,
	@JsonProperty("Duplicate") val duplicate : String? = null,
	@JsonProperty("SequenceNo") override var sequenceNo : String? = null,
	@JsonProperty("PartialAuth") val partialAuth : String? = null,
	@JsonProperty("ItemProductCodeX") val itemProductCodeX : String? = null,
	@JsonProperty("ItemPriceX") val itemPriceX : String? = null,
	@JsonProperty("ItemQtyX") val itemQtyX : String? = null,
	@JsonProperty("ItemUnitOfMeasureX") val itemUnitOfMeasureX : String? = null,
	@JsonProperty("ItemDescriptionX") val itemDescriptionX : String? = null,
	@JsonProperty("ItemCommodityCodeX") val itemCommodityCodeX : String? = null,
	@JsonProperty("OKAmount") val okAmount : String? = null,
	@JsonProperty("RecordNo") val recordNo : String? = null,
	@JsonProperty("Frequency") val frequency : String? = null,
	@Polymorphic @JsonProperty("TranInfo") val tranInfo : TranInfo? = null,
	@JsonProperty("TranDeviceID") val tranDeviceID : String? = null,
	@JsonProperty("CardHolderID") val cardHolderID : String? = null,
	@JsonProperty("MerchantDefinedData") val merchantDefinedData : String? = null,
	@JsonProperty("PaymentFeeDescription") val paymentFeeDescription : String? = null,
	@JsonProperty("ForceOffline") val forceOffline : String? = null,
	@JsonProperty("MaxTransactions") val maxTransactions : String? = null,
	@JsonProperty("OfflineTransactionPurchaseLimit") val offlineTransactionPurchaseLimit : String? = null
 ) : net.selsania.korona.pos.payment.device.datacap.Transaction
