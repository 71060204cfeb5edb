/*
 * Builds one shared Json configuration for the data store and declares which concrete subclasses
 * may stand in for each polymorphic model base type. Each polymorphic block in the serializers
 * module hands its builder to a private helper that registers that base's subclasses. The Producer
 * helper reuses the system-call helper, so those two call classes decode under either base.
 */
package net.selsania.korona.pos.next.core.data.store.dao

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.PolymorphicModuleBuilder
import kotlinx.serialization.modules.SerializersModule
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransactionType

object Defaults {

    @OptIn(ExperimentalSerializationApi::class)
    val jsonDao: Json = Json {
        // Properties still holding their default values are written anyway, so stored JSON carries
        // every field.
        encodeDefaults = true
        // Keys in stored JSON that match no current property are skipped instead of failing
        // decoding.
        ignoreUnknownKeys = true
        // Null properties are left out when writing, and a missing key reads as null for a
        // nullable property with no default.
        explicitNulls = false

        serializersModule = SerializersModule {
            polymorphic(SalesTransactionType::class) {
                registerSalesTransactionTypeSubclasses(this)
            }
            polymorphic(Reference::class) {
                registerReferenceSubclasses(this)
            }
            polymorphic(ExternalSystemCall::class) {
                registerExternalSystemCallSubclasses(this)
            }
            polymorphic(Producer::class) {
                registerProducerSubclasses(this)
            }
            // This separate registration lets properties typed as the narrower SystemCall base
            // resolve the same two subclasses.
            polymorphic(Producer.SystemCall::class) {
                registerSystemCallSubclasses(this)
            }
        }
    }

    /**
     * Called with the builder of the SalesTransactionType block, so these serializers resolve only
     * where that base type is declared.
     */
    private fun registerSalesTransactionTypeSubclasses(builder: PolymorphicModuleBuilder<in SalesTransactionType>) = with(builder) {
        subclass(SalesTransactionType.CustomerOrder::class, SalesTransactionType.CustomerOrder.serializer())
        subclass(SalesTransactionType.Receipt::class, SalesTransactionType.Receipt.serializer())
    }

    private fun registerReferenceSubclasses(builder: PolymorphicModuleBuilder<in Reference>) = with(builder) {
        subclass(Reference.Id::class, Reference.Id.serializer())
        subclass(Reference.Number::class, Reference.Number.serializer())
    }

    private fun registerExternalSystemCallSubclasses(builder: PolymorphicModuleBuilder<in ExternalSystemCall>) = with(builder) {
        subclass(ExternalSystemCall.SystemUrl::class, ExternalSystemCall.SystemUrl.serializer())
        subclass(ExternalSystemCall.DisplayUrl::class, ExternalSystemCall.DisplayUrl.serializer())
    }

    private fun registerSystemCallSubclasses(builder: PolymorphicModuleBuilder<in Producer.SystemCall>) = with(builder) {
        subclass(Producer.BasicExternalSystemCall::class, Producer.BasicExternalSystemCall.serializer())
        subclass(Producer.FinalizationCall::class, Producer.FinalizationCall.serializer())
    }

    // System calls are producers too, so they are also registered under the Producer base.
    private fun registerProducerSubclasses(builder: PolymorphicModuleBuilder<in Producer>) = with(builder) {
        subclass(Producer.Basic::class, Producer.Basic.serializer())
        registerSystemCallSubclasses(this)
    }
}
