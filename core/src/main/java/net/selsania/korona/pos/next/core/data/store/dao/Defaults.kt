/*
 * Holds the shared Json configuration for the dao layer, with a serializers module that maps each
 * listed base type to its concrete subclasses so polymorphic fields can be encoded and decoded.
 * The private extension functions below each register the subclasses of one base type and are
 * called only from inside the matching polymorphic block.
 */
package net.selsania.korona.pos.next.core.data.store.dao

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.PolymorphicModuleBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.InternalProducer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransactionType

object Defaults {
    val jsonDao =
        Json {
            // Properties that still hold their default value are written anyway, so stored
            // documents carry every field.
            encodeDefaults = true
            // Keys in stored JSON that no model property matches are skipped rather than failing
            // decoding.
            ignoreUnknownKeys = true
            // Null-valued properties are left out of the output, and a missing key for a nullable
            // property decodes to null.
            explicitNulls = false
            serializersModule =
                SerializersModule {
                    polymorphic(ExternalSystemCall::class) {
                        registerExternalSystemCallSubclasses()
                    }
                    polymorphic(SalesTransactionType::class) {
                        registerSalesTransactionTypeSubclasses()
                    }
                    polymorphic(Reference::class) {
                        registerReferenceSubclasses()
                    }
                    polymorphic(ExternalProducer::class) {
                        registerExternalProducerSubclasses()
                    }
                    polymorphic(InternalProducer::class) {
                        registerInternalProducerSubclasses()
                    }
                }
        }
}

/**
 * A subclass not registered here cannot be serialized or deserialized as SalesTransactionType,
 * since polymorphic lookup knows only the listed classes.
 */
private fun PolymorphicModuleBuilder<in SalesTransactionType>.registerSalesTransactionTypeSubclasses() {
    subclass(SalesTransactionType.CustomerOrder::class)
    subclass(SalesTransactionType.Receipt::class)
}

private fun PolymorphicModuleBuilder<in Reference>.registerReferenceSubclasses() {
    subclass(Reference.Id::class)
    subclass(Reference.Number::class)
}

private fun PolymorphicModuleBuilder<in InternalProducer>.registerInternalProducerSubclasses() {
    subclass(InternalProducer.ProducerBasic::class)
}

private fun PolymorphicModuleBuilder<in ExternalProducer>.registerExternalProducerSubclasses() {
    subclass(ExternalProducer.ProducerBasic::class)
    subclass(ExternalProducer.ProducerExternalSystemCall::class)
    subclass(ExternalProducer.ProducerFinalizationCall::class)
}

private fun PolymorphicModuleBuilder<in ExternalSystemCall>.registerExternalSystemCallSubclasses() {
    subclass(ExternalSystemCall.SystemUrl::class)
    subclass(ExternalSystemCall.DisplayUrl::class)
}
