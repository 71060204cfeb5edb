/*
 * Describes one page of cashier master data as it is decoded from or encoded to JSON with
 * kotlinx.serialization. The outer class carries the paging counters and a list of cashier
 * records. Each record nests small id/name/number references for its role and organizational
 * units, plus two enums for gender and permissions. The paging counters have no defaults, so each
 * must be present in the input. Every cashier field defaults to null, so an absent key decodes
 * without error.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer

/**
 * The five paging values are non-null and have no defaults, so a payload missing any of them fails
 * to decode rather than yielding a partial page.
 */
@SerialName(value = "MasterDataPageCashier")
@Serializable
data class MasterDataPageCashierSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    /**
     * One cashier record. The two date fields go through the ISO 8601 date serializer, so they
     * carry only a calendar date with no time part. Ids go through the kotlinx.uuid default
     * serializer as UUID strings.
     */
    @SerialName(value = "Results")
    @Serializable
    data class Results(
        val active: Boolean? = null,
        val alias: String? = null,
        val backgroundColor: Int? = null,
        val bonusPoints: Long? = null,
        val cashierRole: CashierRole? = null,
        @Serializable(with = LocalDateIso8601Serializer::class)
        val createTime: kotlinx.datetime.LocalDate? = null,
        val deactivated: Boolean? = null,
        val email: String? = null,
        val firstname: String? = null,
        val gender: GenderEnum? = null,
        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,
        @Serializable(with = LocalDateIso8601Serializer::class)
        val lastReceiptTime: kotlinx.datetime.LocalDate? = null,
        val loginCode: String? = null,
        val loginPassword: String? = null,
        val number: String? = null,
        val organizationalUnitRoles: List<OrganizationalUnitRoles>? = null,
        val organizationalUnitSpecificNumbers: List<OrganizationalUnitSpecificNumbers>? = null,
        val organizationalUnits: List<OrganizationalUnits>? = null,
        val permissions: List<PermissionsEnum>? = null,
        val revision: Long? = null,
        val role: String? = null,
        val surname: String? = null
    ) {
        /**
         * A reference to the cashier's role, given by id, name and number, each optional.
         */
        @SerialName(value = "CashierRole")
        @Serializable
        data class CashierRole(
            @Serializable(with = Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,
            val name: String? = null,
            val number: String? = null
        )

        /**
         * Enum values are matched by the serial names below, which equal the constant names. With
         * default Json settings, any other string makes decoding fail.
         */
        enum class GenderEnum {
            @SerialName(value = "FEMALE")
            FEMALE,
            @SerialName(value = "MALE")
            MALE
        }

        /**
         * One entry in a list of key/value pairs rather than a JSON object. Both sides are
         * id/name/number references, and either may be absent.
         */
        @SerialName(value = "OrganizationalUnitRoles")
        @Serializable
        data class OrganizationalUnitRoles(
            val key: Key? = null,
            val value: Value? = null
        ) {
            /**
             * The key side of a role entry.
             */
            @SerialName(value = "Key")
            @Serializable
            data class Key(
                @Serializable(with = Serializer.Default::class)
                val id: kotlinx.uuid.UUID? = null,
                val name: String? = null,
                val number: String? = null
            )

            /**
             * The value side of a role entry, with the same shape as Key but kept as its own type.
             */
            @SerialName(value = "Value")
            @Serializable
            data class Value(
                @Serializable(with = Serializer.Default::class)
                val id: kotlinx.uuid.UUID? = null,
                val name: String? = null,
                val number: String? = null
            )
        }

        /**
         * Pairs a cashier number with the organizational unit it applies to, so a cashier can hold
         * a different number per unit.
         */
        @SerialName(value = "OrganizationalUnitSpecificNumbers")
        @Serializable
        data class OrganizationalUnitSpecificNumbers(
            val number: String? = null,
            val organizationalUnit: OrganizationalUnit? = null
        ) {
            /**
             * The unit that the specific number belongs to.
             */
            @SerialName(value = "OrganizationalUnit")
            @Serializable
            data class OrganizationalUnit(
                @Serializable(with = Serializer.Default::class)
                val id: kotlinx.uuid.UUID? = null,
                val name: String? = null,
                val number: String? = null
            )
        }

        /**
         * An organizational unit the cashier is assigned to, in the same id/name/number shape as
         * the other references.
         */
        @SerialName(value = "OrganizationalUnits")
        @Serializable
        data class OrganizationalUnits(
            @Serializable(with = Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,
            val name: String? = null,
            val number: String? = null
        )

        /**
         * Permission names are decoded by exact serial name. A name that is not listed here fails
         * decoding of the whole page under default Json settings.
         */
        enum class PermissionsEnum {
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
            @SerialName(value = "TERMINATE_BREAK_LOCK")
            TERMINATE_BREAK_LOCK
        }
    }
}
