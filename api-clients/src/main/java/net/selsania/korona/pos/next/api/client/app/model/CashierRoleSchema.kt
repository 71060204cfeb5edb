/*
 * Carries a cashier role exchanged as JSON through kotlinx.serialization, under the serial name
 * CashierRole. Every property is nullable and defaults to null, so a payload that lacks a key
 * still decodes and that property reads null. The id goes through the kotlinx.uuid default
 * serializer, and the permissions decode into the nested enum by their serial names.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * CashierRole
 */
@Serializable
@SerialName(value = "CashierRole")
data class CashierRoleSchema (
    val active: Boolean? = null,
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,
    val name: String? = null,
    @SerialName(value = "number") val number: String? = null,
    val permissions: List<PermissionsEnum>? = null,
    val revision: Long? = null
) {
    /**
    * Values: BLANK_RECEIPT,CANCEL_ITEM,CANCEL_LAST_RECEIPT_ITEM,CANCEL_RECEIPT,CASH_DRAWER,DELETE_RECEIPT,EXTERNAL_POINT_OF_SALE,FOREIGN_RECEIPT,MDE_ADMIN,PRICE,REPORTS,RETURN,REVISION,TERMINATE_BREAK_LOCK
    */
    enum class PermissionsEnum {
        /**
         * Each serial name repeats its constant's name, so the JSON string stays fixed even if a
         * constant is later renamed in Kotlin.
         */
        @SerialName(value = "BLANK_RECEIPT")
        BLANK_RECEIPT,
        @SerialName(value = "CANCEL_ITEM")
        CANCEL_ITEM,
        @SerialName(value = "CANCEL_LAST_RECEIPT_ITEM")
        CANCEL_LAST_RECEIPT_ITEM,
        @SerialName(value = "CANCEL_RECEIPT")
        CANCEL_RECEIPT,
        @SerialName(value = "CASH_DRAWER")
        CASH_DRAWER,
        @SerialName(value = "DELETE_RECEIPT")
        DELETE_RECEIPT,
        @SerialName(value = "EXTERNAL_POINT_OF_SALE")
        EXTERNAL_POINT_OF_SALE,
        @SerialName(value = "FOREIGN_RECEIPT")
        FOREIGN_RECEIPT,
        @SerialName(value = "MDE_ADMIN")
        MDE_ADMIN,
        @SerialName(value = "PRICE")
        PRICE,
        @SerialName(value = "REPORTS")
        REPORTS,
        @SerialName(value = "RETURN")
        RETURN,
        @SerialName(value = "REVISION")
        REVISION,
        /**
         * Entries are encoded by serial name, not by ordinal, so reordering them leaves the wire
         * format unchanged.
         */
        @SerialName(value = "TERMINATE_BREAK_LOCK")
        TERMINATE_BREAK_LOCK,
    }
}
