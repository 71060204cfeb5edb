/*
 * Represents a cashier role with an active flag, a set of permissions, and an id, number and name,
 * and converts it to and from the generated API v3 model. The companion's fromApiv3 fills in
 * defaults for absent optional fields and maps each incoming permission through the nested enum's
 * converter. The instance toApiv3 delegates to the companion. The Permissions enum mirrors the API
 * enum one to one in both directions and can also wrap a mapped value in an EnumWrapper.
 */
package net.selsania.korona.pos.next.core.data.models.cashier

import cloud.apiv3.model.CashierRole as Apiv3CashierRole
import cloud.apiv3.model.CashierRole.PermissionsEnum
import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
public data class CashierRole(
    val active: Boolean,
    val permissions: Set<Permissions> = setOf(),
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<Apiv3CashierRole> {

    override fun toApiv3(): Apiv3CashierRole = Companion.toApiv3(this)

    public companion object : Apiv3Converter<CashierRole, Apiv3CashierRole> {
        // A null active becomes false, null permissions become an empty set, and a null number or
        // name becomes an empty string. A missing id is the only case that throws, as a
        // NextException with GENERAL_ERROR, because a role cannot exist without a UUID.
        override fun fromApiv3(input: Apiv3CashierRole, posNext: PosNext, useFallback: Boolean): CashierRole =
            CashierRole(
                active = input.active == true,
                permissions = input.permissions?.map { Permissions.fromApiv3(it, posNext) }?.toSet() ?: setOf(),
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
                number = input.number ?: "",
                name = input.name ?: "",
            )

        // Arguments are positional in the order active, id, name, number, permissions; name and
        // number are both strings, so swapping them would still compile but would exchange the
        // values.
        override fun toApiv3(input: CashierRole): Apiv3CashierRole =
            Apiv3CashierRole(
                input.active,
                input.id,
                input.name,
                input.number,
                input.permissions.map { it.toApiv3() }.toSet(),
            )
    }

    /**
     * Both mappings in the companion are exhaustive when expressions, so adding a constant here or
     * to the API enum fails compilation until the matching branches are written.
     */
    public enum class Permissions : ToApiv3EnumConvertable<PermissionsEnum> {
        BLANK_RECEIPT,
        CANCEL_ITEM,
        CANCEL_LAST_RECEIPT_ITEM,
        CANCEL_RECEIPT,
        DELETE_RECEIPT,
        EXTERNAL_POINT_OF_SALE,
        FOREIGN_RECEIPT,
        MDE_ADMIN,
        PRICE,
        REPORTS,
        RETURN,
        REVISION,
        TERMINATE_BREAK_LOCK,
        CASH_DRAWER,
        ;

        /**
         * Delegates to the companion's toApiv3Enum, so instance and companion conversions always
         * agree.
         */
        override fun toApiv3(): EnumWrapper<PermissionsEnum> = toApiv3Enum(this)

        public companion object : Apiv3EnumConverter<Permissions, PermissionsEnum>() {
            override fun fromApiv3(input: PermissionsEnum, posNext: PosNext, useFallback: Boolean): Permissions = when (input) {
                PermissionsEnum.BLANK_RECEIPT -> BLANK_RECEIPT
                PermissionsEnum.CANCEL_ITEM -> CANCEL_ITEM
                PermissionsEnum.CANCEL_LAST_RECEIPT_ITEM -> CANCEL_LAST_RECEIPT_ITEM
                PermissionsEnum.CANCEL_RECEIPT -> CANCEL_RECEIPT
                PermissionsEnum.DELETE_RECEIPT -> DELETE_RECEIPT
                PermissionsEnum.EXTERNAL_POINT_OF_SALE -> EXTERNAL_POINT_OF_SALE
                PermissionsEnum.FOREIGN_RECEIPT -> FOREIGN_RECEIPT
                PermissionsEnum.MDE_ADMIN -> MDE_ADMIN
                PermissionsEnum.PRICE -> PRICE
                PermissionsEnum.REPORTS -> REPORTS
                PermissionsEnum.RETURN -> RETURN
                PermissionsEnum.REVISION -> REVISION
                PermissionsEnum.TERMINATE_BREAK_LOCK -> TERMINATE_BREAK_LOCK
                PermissionsEnum.CASH_DRAWER -> CASH_DRAWER
            }

            override fun toApiv3(input: Permissions): PermissionsEnum = when (input) {
                Permissions.BLANK_RECEIPT -> PermissionsEnum.BLANK_RECEIPT
                Permissions.CANCEL_ITEM -> PermissionsEnum.CANCEL_ITEM
                Permissions.CANCEL_LAST_RECEIPT_ITEM -> PermissionsEnum.CANCEL_LAST_RECEIPT_ITEM
                Permissions.CANCEL_RECEIPT -> PermissionsEnum.CANCEL_RECEIPT
                Permissions.DELETE_RECEIPT -> PermissionsEnum.DELETE_RECEIPT
                Permissions.EXTERNAL_POINT_OF_SALE -> PermissionsEnum.EXTERNAL_POINT_OF_SALE
                Permissions.FOREIGN_RECEIPT -> PermissionsEnum.FOREIGN_RECEIPT
                Permissions.MDE_ADMIN -> PermissionsEnum.MDE_ADMIN
                Permissions.PRICE -> PermissionsEnum.PRICE
                Permissions.REPORTS -> PermissionsEnum.REPORTS
                Permissions.RETURN -> PermissionsEnum.RETURN
                Permissions.REVISION -> PermissionsEnum.REVISION
                Permissions.TERMINATE_BREAK_LOCK -> PermissionsEnum.TERMINATE_BREAK_LOCK
                Permissions.CASH_DRAWER -> PermissionsEnum.CASH_DRAWER
            }

            // Wraps the mapped API value together with its name and enum class
            override fun toApiv3Enum(input: Permissions): EnumWrapper<PermissionsEnum> {
                val value = toApiv3(input)
                // For CASH_DRAWER this yields the name "CASH_DRAWER", a one-element array holding
                // PermissionsEnum.CASH_DRAWER, and the PermissionsEnum class.
                return EnumWrapper(value.name, arrayOf(value), PermissionsEnum::class)
            }
        }
    }
}
