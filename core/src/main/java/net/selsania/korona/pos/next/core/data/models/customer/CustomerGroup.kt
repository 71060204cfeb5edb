/*
 * Maps customer groups between the apiv3 model, this serializable domain model and the
 * calculations model. The companion converts incoming apiv3 groups. It resolves the referenced
 * price group through a per-type object cache or the master data database, and builds a
 * placeholder when a reference cannot be resolved. The instance methods go back to apiv3, and
 * toCalculations passes that result, together with the price group and its currency, to the
 * calculations converter.
 */
package net.selsania.korona.pos.next.core.data.models.customer

import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CustomerGroupDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey
import cloud.apiv3.model.CustomerGroup as CustomerGroupApiv3
import cloud.apiv3.model.ModelReference as ModelReferenceApiv3
import cloud.apiv3.model.PriceGroup as PriceGroupApiv3
import net.selsania.korona.pos.calculations.core.receipt.CustomerGroup as CalculationsCustomerGroup

@Serializable
data class CustomerGroup(
    val active: Boolean,
    val priceGroup: PriceGroup? = null,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<CustomerGroupApiv3>,
    ToCalculationsConvertable<CalculationsCustomerGroup> {

    /**
     * The base converter gets CustomerGroupDao and a lambda that delegates to fromApiv3 below, so
     * references resolved through it are built by this same conversion.
     */
    companion object :
        ReferenceConverter<CustomerGroup, CustomerGroupApiv3>(CustomerGroupDao,
            { input, posNext, useFallback ->
                CustomerGroup.fromApiv3(input, posNext, useFallback)
            }),
        Apiv3Converter<CustomerGroup, CustomerGroupApiv3> {
        override fun fromApiv3(
            input: CustomerGroupApiv3,
            posNext: PosNext,
            useFallback: Boolean
        ): CustomerGroup {
            // A missing active flag counts as inactive. Further down, a missing number or name
            // becomes an empty string, while a missing id throws.
            val active = input.active ?: false
            val priceGroup = input.priceGroup?.let { reference ->
                val priceGroupId = reference.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                val dao = PriceGroup.dao
                // Look up the price group in the object cache first; a freshly loaded one is stored there
                @Suppress("UNCHECKED_CAST")
                val cache = if (posNext.objectsToCache.containsKey(PriceGroupApiv3::class)) {
                    posNext.objectsToCache[PriceGroupApiv3::class]
                } else {
                    null
                }
                // Lookup order is a cached entry of the right type, then the DAO, whose hit is
                // written back to the cache. If both miss, a NextException names the id and table.
                // A cached value of another type falls through to the database.
                val entry = cache?.getOrNull(priceGroupId) as? PriceGroupApiv3
                    ?: dao.getById(priceGroupId, posNext.masterDataDatabase)?.also { cache?.put(priceGroupId, it) }
                    ?: throw NextException(
                        "Entry with $priceGroupId not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                // The price group is converted with useFallback set to false, whatever flag this
                // method received.
                PriceGroup.apiConverter(entry, posNext, false)
            }
            val id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )

            return CustomerGroup(
                active,
                priceGroup,
                id,
                input.number ?: "",
                input.name ?: ""
            )
        }

        override fun toApiv3(input: CustomerGroup): CustomerGroupApiv3 {
            return CustomerGroupApiv3(
                active = input.active,
                id = input.id,
                name = input.name,
                number = input.number,
                priceGroup = input.priceGroup?.toApiv3Reference()
            )
        }

        override fun toFallback(input: ModelReferenceApiv3): CustomerGroup {
            // Only id, number and name are taken from the reference. The placeholder is always
            // inactive and carries no price group.
            return CustomerGroup(id = input.id ?: UUIDNIL, number = input.number ?: "Deleted", name = input.name ?: "Deleted", active = false)
        }
    }

    override fun toApiv3() = toApiv3(this)
    override suspend fun toCalculations(posNext: PosNext): CalculationsCustomerGroup {
        // The currency comes from the price group. Without a price group, both extra arguments are
        // null.
        return toApiv3().toCalculations(priceGroup?.toApiv3(), priceGroup?.currency?.toApiv3())
    }
}
