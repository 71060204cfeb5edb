/*
 * Models a point-of-sale cashier and converts it to and from the API v3 cashier model, and it can
 * be serialized with custom serializers for its dates and UUID. The companion object does both
 * conversions: fromApiv3 resolves nested references and enums through their own converters, and
 * toApiv3 reverses each step. The companion also hands CashierDao and a forwarding lambda to
 * ReferenceConverter, and toFallback builds a placeholder cashier from a bare model reference. The
 * nested Gender and Permissions enums map one-to-one onto their API counterparts and wrap API
 * values in an EnumWrapper for the API side.
 */
package net.selsania.korona.pos.next.core.data.models.cashier

import cloud.apiv3.model.Cashier as ApiCashier
import cloud.apiv3.model.Cashier.GenderEnum as ApiGender
import cloud.apiv3.model.Cashier.PermissionsEnum as ApiPermission
import cloud.apiv3.model.ModelReference as ApiModelReference
import cloud.apiv3.model.OrganizationalUnitSpecificNumber
import cloud.apiv3.model.serializer.LocalDateSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CashierDao
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.assemblePersonName
import net.selsania.korona.pos.next.model.core.MessageKey
import java.time.LocalDate
import java.util.UUID

/**
 * Only active, id and number are required; every other field defaults to null, or to an empty set
 * for the three collections.
 */
@Serializable
data class Cashier(
    val active: Boolean,
    val alias: String? = null,
    val backgroundColor: Int? = null,
    val bonusPoints: Long? = null,
    val cashierRole: ModelReference? = null,
    @Serializable(with = LocalDateSerializer::class)
    val createTime: LocalDate? = null,
    val deactivated: Boolean? = null,
    val email: String? = null,
    val firstname: String? = null,
    val gender: Gender? = null,
    @Serializable(with = LocalDateSerializer::class)
    val lastReceiptTime: LocalDate? = null,
    val loginCode: String? = null,
    val loginPassword: String? = null,
    val organizationalUnitSpecificNumbers: Set<OrganizationalUnitSpecificNumber> = emptySet(),
    val organizationalUnits: Set<ModelReference> = emptySet(),
    val permissions: Set<Permissions> = emptySet(),
    val role: String? = null,
    val surname: String? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
) : IdNumberModel, ToApiv3Convertable<ApiCashier> {

    /**
     * An alias made only of whitespace counts as absent: alias "  " falls through to the assembled
     * first name and surname, while alias "Sam" is returned as is.
     */
    override fun withName(): String {
        return if (!alias.isNullOrBlank()) {
            alias
        } else {
            assemblePersonName(firstname, surname)
        }
    }

    /**
     * All given permissions must be held. With {PRICE, RETURN}, hasPermission(PRICE) is true but
     * hasPermission(PRICE, REPORTS) is false, and a call with no arguments is true because
     * containsAll of an empty list holds.
     */
    fun hasPermission(vararg permissions: Permissions) = this.permissions.containsAll(permissions.asList())

    /**
     * Delegates to the companion so that the instance form and the static form of the conversion
     * share one mapping.
     */
    override fun toApiv3(): ApiCashier = Cashier.toApiv3(this)

    /**
     * The lambda's second parameter is named database but is passed on as the PosNext argument of
     * fromApiv3.
     */
    companion object : ReferenceConverter<Cashier, ApiCashier>(
        CashierDao,
        { cashier, database, useFallback -> Cashier.fromApiv3(cashier, database, useFallback) }
    ), Apiv3Converter<Cashier, ApiCashier> {

        // Fields are read one by one and then passed positionally to the constructor, so their
        // order in the constructor call must match the primary constructor's parameter order.
        override fun fromApiv3(input: ApiCashier, posNext: PosNext, useFallback: Boolean): Cashier {
            // An API value of null or false both give an inactive cashier.
            val active = input.active == true
            val alias: String? = input.alias
            val backgroundColor: Int? = input.backgroundColor
            val bonusPoints: Long? = input.bonusPoints
            // Unlike the organizational units below, the role reference may be missing and then
            // yields null rather than an error.
            val cashierRole: ModelReference? = ModelReference.fromApiv3OrNull(input.cashierRole, posNext)
            val createTime: LocalDate? = input.createTime
            val deactivated: Boolean? = input.deactivated
            val email: String? = input.email
            val firstname: String? = input.firstname
            val gender: Gender? = input.gender?.let { Gender.fromApiv3(it, posNext) }
            // The id is the one field whose absence aborts the conversion, by throwing
            // NextException with a general error message key.
            val id: UUID = input.id
                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
            val lastReceiptTime: LocalDate? = input.lastReceiptTime
            val loginCode: String? = input.loginCode
            val loginPassword: String? = input.loginPassword
            // A missing number becomes an empty string, because the model's number property is not
            // nullable.
            val number: String = input.number ?: ""
            val organizationalUnitSpecificNumbers = input.organizationalUnitSpecificNumbers?.toSet() ?: emptySet()
            // mapTo(LinkedHashSet()) keeps the iteration order of the API collection, and a
            // missing collection becomes an empty set instead of null.
            val organizationalUnits: Set<ModelReference> = input.organizationalUnits
                ?.mapTo(LinkedHashSet()) { ModelReference.fromApiv3(it, posNext) } ?: emptySet()
            val permissions: Set<Permissions> = input.permissions
                ?.mapTo(LinkedHashSet()) { Permissions.fromApiv3(it, posNext) } ?: emptySet()
            val role: String? = input.role
            val surname: String? = input.surname
            return Cashier(
                active,
                alias,
                backgroundColor,
                bonusPoints,
                cashierRole,
                createTime,
                deactivated,
                email,
                firstname,
                gender,
                lastReceiptTime,
                loginCode,
                loginPassword,
                organizationalUnitSpecificNumbers,
                organizationalUnits,
                permissions,
                role,
                surname,
                id,
                number
            )
        }

        // Field-by-field inverse of fromApiv3. Nested references and enums are converted by
        // calling toApiv3 on each element, and the collections are rebuilt as new sets.
        override fun toApiv3(input: Cashier): ApiCashier = ApiCashier(
            active = input.active,
            alias = input.alias,
            backgroundColor = input.backgroundColor,
            bonusPoints = input.bonusPoints,
            cashierRole = input.cashierRole?.toApiv3(),
            createTime = input.createTime,
            deactivated = input.deactivated,
            email = input.email,
            firstname = input.firstname,
            gender = input.gender?.toApiv3(),
            id = input.id,
            lastReceiptTime = input.lastReceiptTime,
            loginCode = input.loginCode,
            loginPassword = input.loginPassword,
            number = input.number,
            organizationalUnitSpecificNumbers = input.organizationalUnitSpecificNumbers.toSet(),
            organizationalUnits = input.organizationalUnits.mapTo(LinkedHashSet()) { it.toApiv3() },
            permissions = input.permissions.mapTo(LinkedHashSet()) { it.toApiv3() },
            role = input.role,
            surname = input.surname,
        )

        // Builds an inactive cashier carrying only identity: the reference's id, or UUIDNIL if it
        // has none, and its number, or the text "Deleted" if it has none.
        override fun toFallback(input: ApiModelReference) = Cashier(
            active = false,
            id = input.id ?: UUIDNIL,
            number = input.number ?: "Deleted"
        )
    }

    /**
     * Cashier gender, kept separate from the API enum so that the domain model does not expose API
     * types directly.
     */
    enum class Gender : ToApiv3EnumConvertable<ApiGender> {

        MALE, FEMALE;

        companion object : Apiv3EnumConverter<Gender, ApiGender>() {

            /**
             * The when has no else branch, so adding a constant to the API enum stops this from
             * compiling until a mapping is added.
             */
            override fun fromApiv3(input: ApiGender, posNext: PosNext, useFallback: Boolean) = when (input) {
                ApiGender.MALE -> MALE
                ApiGender.FEMALE -> FEMALE
            }

            override fun toApiv3(input: Gender) = when (input) {
                MALE -> ApiGender.MALE
                FEMALE -> ApiGender.FEMALE
            }

            /**
             * Wraps the single mapped API constant together with its name and class, in the shape
             * that ToApiv3EnumConvertable expects.
             */
            override fun toApiv3Enum(input: Gender): EnumWrapper<ApiGender> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), ApiGender::class)
            }
        }

        /**
         * Instance shortcut that routes through the companion's toApiv3Enum.
         */
        override fun toApiv3(): EnumWrapper<ApiGender> = toApiv3Enum(this)
    }

    /**
     * Rights that can be granted to a cashier and checked with hasPermission. Each constant has
     * the same name as one API permission.
     */
    enum class Permissions : ToApiv3EnumConvertable<ApiPermission> {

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

        companion object : Apiv3EnumConverter<Permissions, ApiPermission>() {

            /**
             * This maps one-to-one by name in both directions. A permission added on either side
             * needs a branch here and in toApiv3, or the exhaustive when will not compile.
             */
            override fun fromApiv3(input: ApiPermission, posNext: PosNext, useFallback: Boolean) = when (input) {
                ApiPermission.BLANK_RECEIPT -> BLANK_RECEIPT
                ApiPermission.CANCEL_ITEM -> CANCEL_ITEM
                ApiPermission.CANCEL_LAST_RECEIPT_ITEM -> CANCEL_LAST_RECEIPT_ITEM
                ApiPermission.CANCEL_RECEIPT -> CANCEL_RECEIPT
                ApiPermission.DELETE_RECEIPT -> DELETE_RECEIPT
                ApiPermission.EXTERNAL_POINT_OF_SALE -> EXTERNAL_POINT_OF_SALE
                ApiPermission.FOREIGN_RECEIPT -> FOREIGN_RECEIPT
                ApiPermission.MDE_ADMIN -> MDE_ADMIN
                ApiPermission.PRICE -> PRICE
                ApiPermission.REPORTS -> REPORTS
                ApiPermission.RETURN -> RETURN
                ApiPermission.REVISION -> REVISION
                ApiPermission.TERMINATE_BREAK_LOCK -> TERMINATE_BREAK_LOCK
                ApiPermission.CASH_DRAWER -> CASH_DRAWER
            }

            override fun toApiv3(input: Permissions) = when (input) {
                BLANK_RECEIPT -> ApiPermission.BLANK_RECEIPT
                CANCEL_ITEM -> ApiPermission.CANCEL_ITEM
                CANCEL_LAST_RECEIPT_ITEM -> ApiPermission.CANCEL_LAST_RECEIPT_ITEM
                CANCEL_RECEIPT -> ApiPermission.CANCEL_RECEIPT
                DELETE_RECEIPT -> ApiPermission.DELETE_RECEIPT
                EXTERNAL_POINT_OF_SALE -> ApiPermission.EXTERNAL_POINT_OF_SALE
                FOREIGN_RECEIPT -> ApiPermission.FOREIGN_RECEIPT
                MDE_ADMIN -> ApiPermission.MDE_ADMIN
                PRICE -> ApiPermission.PRICE
                REPORTS -> ApiPermission.REPORTS
                RETURN -> ApiPermission.RETURN
                REVISION -> ApiPermission.REVISION
                TERMINATE_BREAK_LOCK -> ApiPermission.TERMINATE_BREAK_LOCK
                CASH_DRAWER -> ApiPermission.CASH_DRAWER
            }

            /**
             * Same wrapping as in Gender: the constant's name, a one-element array holding it, and
             * the API enum class.
             */
            override fun toApiv3Enum(input: Permissions): EnumWrapper<ApiPermission> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), ApiPermission::class)
            }
        }

        /**
         * Lets toApiv3 on the Cashier map each held permission with it.toApiv3().
         */
        override fun toApiv3(): EnumWrapper<ApiPermission> = toApiv3Enum(this)
    }
}
