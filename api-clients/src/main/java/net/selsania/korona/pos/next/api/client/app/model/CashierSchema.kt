/*
 * Describes a cashier record exchanged as JSON through kotlinx.serialization. Nested types cover
 * the cashier's role, its per-unit roles and numbers, and its assigned units, and two closed enums
 * cover gender and permissions. Every property is nullable with a null default, so a payload that
 * leaves out a key still decodes, and that field reads as null. Under default Json settings,
 * encoding also drops properties still at their default. Date fields go through the ISO 8601 date
 * serializer and ids through the UUID serializer named on each field.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer

/**
 * The serial name only labels the descriptor, and JSON keys still come from the property names, so
 * renaming a property changes the wire format. The two date fields hold a calendar date only and
 * cannot carry a time of day.
 */
@SerialName(value = "Cashier")
@Serializable
data class CashierSchema (
    val active: kotlin.Boolean? = null,
    val alias: kotlin.String? = null,
    val backgroundColor: kotlin.Int? = null,
    val bonusPoints: kotlin.Long? = null,
    val cashierRole: CashierSchema.CashierRole? = null,
    @Serializable(with = LocalDateIso8601Serializer::class)
    val createTime: kotlinx.datetime.LocalDate? = null,
    val deactivated: kotlin.Boolean? = null,
    val email: kotlin.String? = null,
    val firstname: kotlin.String? = null,
    val gender: CashierSchema.GenderEnum? = null,
    @Serializable(with = Serializer.Default::class)
    val id: kotlinx.uuid.UUID? = null,
    @Serializable(with = LocalDateIso8601Serializer::class)
    val lastReceiptTime: kotlinx.datetime.LocalDate? = null,
    val loginCode: kotlin.String? = null,
    val loginPassword: kotlin.String? = null,
    val number: kotlin.String? = null,
    val organizationalUnitRoles: kotlin.collections.List<CashierSchema.OrganizationalUnitRoles>? = null,
    val organizationalUnitSpecificNumbers: kotlin.collections.List<CashierSchema.OrganizationalUnitSpecificNumbers>? = null,
    val organizationalUnits: kotlin.collections.List<CashierSchema.OrganizationalUnits>? = null,
    val permissions: kotlin.collections.List<CashierSchema.PermissionsEnum>? = null,
    val revision: kotlin.Long? = null,
    val role: kotlin.String? = null,
    val surname: kotlin.String? = null
) {
    /**
     * Reference to the cashier's role by id, name and number, each of which may be absent.
     */
    @SerialName(value = "CashierRole")
    @Serializable
    data class CashierRole (
        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,
        val name: kotlin.String? = null,
        val number: kotlin.String? = null
    )

    /**
     * Decoding matches the SerialName strings exactly, so any other string, including one in a
     * different case, fails unless the Json instance is set to coerce input values.
     */
    enum class GenderEnum {
        @SerialName(value = "FEMALE") FEMALE,
        @SerialName(value = "MALE") MALE;
    }

    /**
     * One entry of a key/value pairing sent as a list, so the same key can appear in several
     * entries. Key and Value share their shape but are separate types and cannot be swapped.
     */
    @SerialName(value = "OrganizationalUnitRoles")
    @Serializable
    data class OrganizationalUnitRoles (
        val key: CashierSchema.OrganizationalUnitRoles.Key? = null,
        val value: CashierSchema.OrganizationalUnitRoles.Value? = null
    ) {
        @SerialName(value = "Key")
        @Serializable
        data class Key (
            @Serializable(with = Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,
            val name: kotlin.String? = null,
            val number: kotlin.String? = null
        )

        @SerialName(value = "Value")
        @Serializable
        data class Value (
            @Serializable(with = Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,
            val name: kotlin.String? = null,
            val number: kotlin.String? = null
        )
    }

    /**
     * Pairs a number with the unit it applies to, and either part may be missing.
     */
    @SerialName(value = "OrganizationalUnitSpecificNumbers")
    @Serializable
    data class OrganizationalUnitSpecificNumbers (
        val number: kotlin.String? = null,
        val organizationalUnit: CashierSchema.OrganizationalUnitSpecificNumbers.OrganizationalUnit? = null
    ) {
        @SerialName(value = "OrganizationalUnit")
        @Serializable
        data class OrganizationalUnit (
            @Serializable(with = Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,
            val name: kotlin.String? = null,
            val number: kotlin.String? = null
        )
    }

    @SerialName(value = "OrganizationalUnits")
    @Serializable
    data class OrganizationalUnits (
        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,
        val name: kotlin.String? = null,
        val number: kotlin.String? = null
    )

    /**
     * The wire name of each constant equals its Kotlin name, so renaming a constant without
     * keeping its SerialName changes what is sent and accepted. Under default settings an unknown
     * permission string makes decoding of the whole cashier fail.
     */
    enum class PermissionsEnum {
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
