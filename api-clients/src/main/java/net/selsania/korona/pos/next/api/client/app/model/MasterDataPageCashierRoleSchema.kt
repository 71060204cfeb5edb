/*
 * Models one page of cashier-role master data for kotlinx.serialization: paging counters plus a
 * list of role records. The five page fields have no defaults, so decoding fails if any of them is
 * missing, while every role field defaults to null and may be absent. Role ids are decoded with a
 * UUID serializer, and permissions are decoded from their wire strings into enum entries.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

@Serializable
@SerialName(value = "MasterDataPageCashierRole")
data class MasterDataPageCashierRoleSchema (

    @SerialName(value = "currentPage")
    val currentPage: Int,

    @SerialName(value = "pagesTotal")
    val pagesTotal: Int,

    @SerialName(value = "results")
    val results: List<Results>,

    @SerialName(value = "resultsPage")
    val resultsPage: Int,

    @SerialName(value = "resultsTotal")
    val resultsTotal: Int

) {

    /**
     * One cashier role; because all fields are nullable, callers must handle null for each of
     * them.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results (

        @SerialName(value = "active")
        val active: Boolean? = null,

        @SerialName(value = "id")
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: String? = null,

        @SerialName(value = "number")
        val number: String? = null,

        @SerialName(value = "permissions")
        val permissions: List<PermissionsEnum>? = null,

        @SerialName(value = "revision")
        val revision: Long? = null
    ) {

        /**
         * Under default Json settings, a permission string that matches no entry makes decoding
         * the whole page fail.
         */
        @Suppress("EnumEntryName", "ENUM_ENTRY_NAME_CASE")
        enum class PermissionsEnum {
            
            /**
             * Each wire name is pinned by its SerialName, so renaming a Kotlin entry leaves the
             * JSON value unchanged.
             */
            @SerialName(value = "BLANK_RECEIPT") BLANK_RECEIPT,
            @SerialName(value = "CANCEL_ITEM") CANCEL_ITEM,
            @SerialName(value = "CANCEL_LAST_RECEIPT_ITEM") CANCEL_LAST_RECEIPT_ITEM,
            @SerialName(value = "CANCEL_RECEIPT") CANCEL_RECEIPT,
            @SerialName(value = "CASH_DRAWER") CASH_DRAWER,
            @SerialName(value = "DELETE_RECEIPT") DELETE_RECEIPT,
            @SerialName(value = "EXTERNAL_POINT_OF_SALE") EXTERNAL_POINT_OF_SALE,
            @SerialName(value = "FOREIGN_RECEIPT") FOREIGN_RECEIPT,
            @SerialName(value = "MDE_ADMIN") MDE_ADMIN,
            @SerialName(value = "PRICE") PRICE,
            @SerialName(value = "REPORTS") REPORTS,
            @SerialName(value = "RETURN") RETURN,
            @SerialName(value = "REVISION") REVISION,
            @SerialName(value = "TERMINATE_BREAK_LOCK") TERMINATE_BREAK_LOCK;

        }

    }

}
