/*
 * Holds a payment service's settings, each nullable and defaulting to null, for kotlinx
 * serialization. The service type is wrapped in EnumWrapper, so it is encoded through a nested
 * serializer that forwards all its work to an EnumWrapperSerializer built from the ServiceType
 * constants.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * SerialName fixes the serial name, so it does not change if the class moves to another package.
 */
@Serializable
@SerialName("PaymentServiceConfiguration")
data class PaymentServiceConfiguration(
    val deviceUrl: String? = null,
    val merchantKey: String? = null,
    val merchantName: String? = null,
    val merchantSiteId: String? = null,
    @Serializable(with = PaymentServiceConfiguration.ServiceType.Serializer::class)
    val serviceType: EnumWrapper<ServiceType>? = null,
) {
    enum class ServiceType {
        CASH,
        DEFAULT_PAYMENT_TYPE,
        MERCHANTWARE,
        MERCURY,
        KORONA_PREPAID,
        CREDIT_AUTHORIZATION_TERMINAL;

        /**
         * Named in the serviceType annotation; descriptor, serialize and deserialize each pass
         * straight to delegate.
         */
        object Serializer : KSerializer<EnumWrapper<ServiceType>> {
            /**
             * The constants are handed over as a function that returns them as an array, together
             * with the enum class.
             */
            private val delegate = EnumWrapperSerializer({ ServiceType.entries.toTypedArray() }, ServiceType::class)
            override val descriptor: SerialDescriptor
                get() = delegate.descriptor

            override fun serialize(encoder: Encoder, value: EnumWrapper<ServiceType>) {
                delegate.serialize(encoder, value)
            }

            override fun deserialize(decoder: Decoder): EnumWrapper<ServiceType> {
                return delegate.deserialize(decoder)
            }
        }
    }
}
