/*
 * Maps a point-of-sale customer between the apiv3 cloud model, the calculations model and the
 * printer model. Data arrives as an apiv3 Customer and goes through the companion's fromApiv3,
 * which converts the nested cards, information entries, gender and address through their own
 * companion converters. The customer group is resolved by id, first from the shared
 * posNext.objectsToCache map and then from the master data database. toApiv3 reverses the mapping,
 * but sends the customer group only as a reference. toFallback builds a placeholder customer from
 * nothing but a model reference.
 */
package net.selsania.korona.pos.next.core.data.models.customer

import cloud.apiv3.model.serializer.LocalDateSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CustomerDao
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.Customer as CalculationsCustomer
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.AddressInformation
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.assemblePersonName
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Customer as CustomerPrint

/**
 * Only active, revision, id and number are non-null, so fromApiv3 must supply defaults or throw
 * when the apiv3 source lacks them.
 */
@Serializable
data class Customer(
    val active: Boolean,
    val address: AddressInformation?,
    @Serializable(with = OffsetDateTimeSerializer::class) val birthday: OffsetDateTime?,
    val cards: Set<CustomerCard>?,
    val company: String?,
    @Serializable(with = LocalDateSerializer::class) val createTime: LocalDate?,
    val customerGroup: CustomerGroup?,
    val economicZone: ModelReference?,
    val email: String?,
    val externalId: String?,
    val firstname: String?,
    val gender: Gender?,
    val information: List<CustomerInformation>?,
    @Serializable(with = LocalDateSerializer::class) val lastReceiptTime: LocalDate?,
    val lastname: String?,
    val lockDeliveryNoteSales: Boolean?,
    val marketingContactPermitted: Boolean?,
    val phone: String?,
    val privacyPolicyAccepted: Boolean?,
    val revision: Long,
    val taxId: String?,
    val useEmailForDigitalReceipt: Boolean?,

    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
) : IdNumberModel, ToApiv3Convertable<cloud.apiv3.model.Customer>, ToCalculationsConvertable<CalculationsCustomer>, ToPrinterConvertable<CustomerPrint> {
    /**
     * Delegates to the companion's converter so that the instance method and
     * Customer.toApiv3(input) always give the same result.
     */
    override fun toApiv3(): cloud.apiv3.model.Customer = Customer.toApiv3(this)
    /**
     * The display name comes only from firstname and lastname; company is not used here.
     */
    override fun withName(): String = assemblePersonName(firstname, lastname)
    /**
     * Converts to apiv3 first, then passes the group, its price group and that price group's
     * currency as apiv3 objects. Each of these becomes null as soon as one link in the chain is
     * null; for example, a group without a price group yields null for both the price group and
     * the currency.
     */
    override suspend fun toCalculations(posNext: PosNext) =
        toApiv3().toCalculations(customerGroup?.toApiv3(), customerGroup?.priceGroup?.toApiv3(), customerGroup?.priceGroup?.currency?.toApiv3())
    /**
     * The printed customer carries only the assembled name and the customer number.
     */
    override fun toPrinter(posNext: PosNext) = CustomerPrint(withName(), number)

    @Serializable
    data class CustomerCard(
        val number: String,
        val type: Type?,
    ) : ToApiv3Convertable<cloud.apiv3.model.CustomerCard> {
        override fun toApiv3(): cloud.apiv3.model.CustomerCard = CustomerCard.toApiv3(this)

        companion object : Apiv3Converter<CustomerCard, cloud.apiv3.model.CustomerCard> {
            // A card without a number is rejected with a NextException under GENERAL_ERROR, while
            // a missing type is kept as null.
            override fun fromApiv3(input: cloud.apiv3.model.CustomerCard, posNext: PosNext, useFallback: Boolean) = CustomerCard(
                number = input.number
                    ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR),
                type = input.type?.let { Type.fromApiv3(it, posNext) },
            )

            // Exact mirror of fromApiv3, so a card survives a round trip unchanged.
            override fun toApiv3(input: CustomerCard): cloud.apiv3.model.CustomerCard = cloud.apiv3.model.CustomerCard(
                number = input.number,
                type = input.type?.toApiv3(),
            )
        }

        // The three constants map one-to-one onto the apiv3 TypeEnum.
        enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.CustomerCard.TypeEnum> {
            CREDIT,
            DEBIT,
            FRIENDSBONUS,
            ;

            override fun toApiv3(): EnumWrapper<cloud.apiv3.model.CustomerCard.TypeEnum> = Type.toApiv3Enum(this)

            companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.CustomerCard.TypeEnum>() {
                // Both when expressions must be exhaustive, so a constant added on either side
                // breaks compilation until it is mapped here.
                override fun fromApiv3(input: cloud.apiv3.model.CustomerCard.TypeEnum, posNext: PosNext, useFallback: Boolean) = when (input) {
                    cloud.apiv3.model.CustomerCard.TypeEnum.CREDIT -> CREDIT
                    cloud.apiv3.model.CustomerCard.TypeEnum.DEBIT -> DEBIT
                    cloud.apiv3.model.CustomerCard.TypeEnum.FRIENDSBONUS -> FRIENDSBONUS
                }

                override fun toApiv3(input: Type) = when (input) {
                    CREDIT -> cloud.apiv3.model.CustomerCard.TypeEnum.CREDIT
                    DEBIT -> cloud.apiv3.model.CustomerCard.TypeEnum.DEBIT
                    FRIENDSBONUS -> cloud.apiv3.model.CustomerCard.TypeEnum.FRIENDSBONUS
                }

                // Wraps the mapped constant with its name, a single-element array holding it and
                // the apiv3 enum class.
                override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.CustomerCard.TypeEnum> {
                    val value = toApiv3(input)
                    return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.CustomerCard.TypeEnum::class)
                }
            }
        }
    }

    /**
     * Every property defaults to null, so kotlinx.serialization accepts JSON that leaves out any
     * of these keys.
     */
    @Serializable
    data class CustomerInformation(
        val creatorName: String? = null,
        @Serializable(with = OffsetDateTimeSerializer::class) val date: OffsetDateTime? = null,
        val text: String? = null,
    ) : ToApiv3Convertable<cloud.apiv3.model.CustomerInformation> {
        override fun toApiv3(): cloud.apiv3.model.CustomerInformation = CustomerInformation.toApiv3(this)

        companion object : Apiv3Converter<CustomerInformation, cloud.apiv3.model.CustomerInformation> {
            // All three fields are copied unchanged, and none of them is required, so this
            // conversion never throws.
            override fun fromApiv3(input: cloud.apiv3.model.CustomerInformation, posNext: PosNext, useFallback: Boolean) = CustomerInformation(
                creatorName = input.creatorName,
                date = input.date,
                text = input.text,
            )

            override fun toApiv3(input: CustomerInformation): cloud.apiv3.model.CustomerInformation = cloud.apiv3.model.CustomerInformation(
                creatorName = input.creatorName,
                date = input.date,
                text = input.text,
            )
        }
    }

    /**
     * Only two genders exist, and a customer with no gender keeps null in the gender field rather
     * than receiving a constant.
     */
    enum class Gender : ToApiv3EnumConvertable<cloud.apiv3.model.Customer.GenderEnum> {
        MALE,
        FEMALE,
        ;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Customer.GenderEnum> = Gender.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Gender, cloud.apiv3.model.Customer.GenderEnum>() {
            override fun fromApiv3(input: cloud.apiv3.model.Customer.GenderEnum, posNext: PosNext, useFallback: Boolean) = when (input) {
                cloud.apiv3.model.Customer.GenderEnum.MALE -> MALE
                cloud.apiv3.model.Customer.GenderEnum.FEMALE -> FEMALE
            }

            override fun toApiv3(input: Gender) = when (input) {
                MALE -> cloud.apiv3.model.Customer.GenderEnum.MALE
                FEMALE -> cloud.apiv3.model.Customer.GenderEnum.FEMALE
            }

            // Same wrapping as CustomerCard.Type: the enum name, a one-element array and the apiv3
            // GenderEnum class.
            override fun toApiv3Enum(input: Gender): EnumWrapper<cloud.apiv3.model.Customer.GenderEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Customer.GenderEnum::class)
            }
        }
    }

    /**
     * ReferenceConverter receives the customer DAO and a lambda that forwards each loaded apiv3
     * customer to fromApiv3 below, so references and full objects are converted by the same code.
     */
    companion object :
        ReferenceConverter<Customer, cloud.apiv3.model.Customer>(CustomerDao, { it, database, useFallback ->
            Customer.fromApiv3(it, database, useFallback)
        }),
        Apiv3Converter<Customer, cloud.apiv3.model.Customer> {
        // A missing active flag becomes false and a missing number becomes an empty string,
        // whereas a missing revision or id throws a NextException. The customer group is resolved
        // eagerly, so a group id that cannot be found fails the whole conversion.
        override fun fromApiv3(input: cloud.apiv3.model.Customer, posNext: PosNext, useFallback: Boolean): Customer = Customer(
            active = input.active ?: false,
            address = input.address?.let { AddressInformation.fromApiv3(it, posNext) },
            birthday = input.birthday,
            cards = input.cards?.mapTo(mutableSetOf()) { CustomerCard.fromApiv3(it, posNext) },
            company = input.company,
            createTime = input.createTime,
            customerGroup = input.customerGroup?.let { reference ->
                val groupId = reference.id
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                // A group reference without an id throws before any lookup is made.
                val dao = CustomerGroup.dao
                // a cached group is used first, a group loaded from the database is put into the cache
                val cached = posNext.objectsToCache[cloud.apiv3.model.CustomerGroup::class]?.getOrNull(groupId) as? cloud.apiv3.model.CustomerGroup
                // Lookup order is cache, then database, then exception. When the cache map holds
                // the id, no database call is made. When it does not, the database result is
                // stored under that id so later customers of the same group hit the cache. If
                // objectsToCache has no map for CustomerGroup at all, the safe calls skip both the
                // cache read and the write, and every call reaches the database.
                val resolved = cached
                    ?: dao.getById(groupId, posNext.masterDataDatabase)?.also { computed ->
                        posNext.objectsToCache[cloud.apiv3.model.CustomerGroup::class]?.put(groupId, computed)
                    }
                    ?: throw NextException("Entry with $groupId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
                // The group is converted with useFallback fixed to false, whatever value the
                // customer's own conversion received.
                CustomerGroup.apiConverter(resolved, posNext, false)
            },
            economicZone = ModelReference.fromApiv3OrNull(input.economicZone, posNext),
            email = input.email,
            externalId = input.externalId,
            firstname = input.firstname,
            gender = input.gender?.let { Gender.fromApiv3(it, posNext) },
            information = input.informations?.map { CustomerInformation.fromApiv3(it, posNext) },
            lastReceiptTime = input.lastReceiptTime,
            lastname = input.lastname,
            lockDeliveryNoteSales = input.lockDeliveryNoteSales,
            marketingContactPermitted = input.marketingContactPermitted,
            phone = input.phone,
            privacyPolicyAccepted = input.privacyPolicyAccepted,
            revision = input.revision
                ?: throw NextException("No value was present for type ${Long::class.simpleName}.", MessageKey.GENERAL_ERROR),
            taxId = input.taxId,
            useEmailForDigitalReceipt = input.useEmailForDigitalReceipt,
            id = input.id
                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
            number = input.number ?: "",
        )

        // The birthday goes through truncateForStudio before sending, and the group is sent only
        // as a reference built by toApiv3Reference rather than as a full object. The local
        // information list is written to the apiv3 informations field.
        override fun toApiv3(input: Customer): cloud.apiv3.model.Customer = cloud.apiv3.model.Customer(
            active = input.active,
            address = input.address?.toApiv3(),
            birthday = input.birthday?.truncateForStudio(),
            cards = input.cards?.mapTo(mutableSetOf()) { it.toApiv3() },
            company = input.company,
            createTime = input.createTime,
            customerGroup = input.customerGroup?.toApiv3Reference(),
            economicZone = input.economicZone?.toApiv3(),
            email = input.email,
            externalId = input.externalId,
            firstname = input.firstname,
            gender = input.gender?.toApiv3(),
            id = input.id,
            informations = input.information?.map { it.toApiv3() },
            lastReceiptTime = input.lastReceiptTime,
            lastname = input.lastname,
            lockDeliveryNoteSales = input.lockDeliveryNoteSales,
            marketingContactPermitted = input.marketingContactPermitted,
            number = input.number,
            phone = input.phone,
            privacyPolicyAccepted = input.privacyPolicyAccepted,
            revision = input.revision,
            taxId = input.taxId,
            useEmailForDigitalReceipt = input.useEmailForDigitalReceipt,
        )

        // Keeps only the identity held by the reference: a null id becomes UUIDNIL and a null
        // number becomes "Deleted". The placeholder is inactive, has revision 0 and leaves every
        // other field null, so toCalculations gets no group, price group or currency for it, and
        // toPrinter shows an empty assembled name next to the number.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): Customer = Customer(
            active = false,
            address = null,
            birthday = null,
            cards = null,
            company = null,
            createTime = null,
            customerGroup = null,
            economicZone = null,
            email = null,
            externalId = null,
            firstname = null,
            gender = null,
            information = null,
            lastReceiptTime = null,
            lastname = null,
            lockDeliveryNoteSales = null,
            marketingContactPermitted = null,
            phone = null,
            privacyPolicyAccepted = null,
            revision = 0,
            taxId = null,
            useEmailForDigitalReceipt = null,
            id = input.id ?: UUIDNIL,
            number = input.number ?: "Deleted",
        )
    }
}
