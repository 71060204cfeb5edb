/*
 * Describes how a mobile barcode reader is configured, as one serializable value that implements
 * DeviceConfiguration. Its enum-typed fields are held in EnumWrapper, and each is encoded by the
 * serializer nested in that field's enum. Driver's serializer forwards all of its work to a shared
 * EnumWrapperSerializer.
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
 * SerialName sets the name this class has in serialized form, so renaming or moving the Kotlin
 * class does not change that name.
 */
@Serializable
@SerialName("DeviceConfigurationMobileBarcodeReader")
data class DeviceConfigurationMobileBarcodeReader(
    @Serializable(with = Driver.Serializer::class)
    val driver: EnumWrapper<Driver>,
    override val defaultDevice: Boolean,
    @Serializable(with = DeviceConfiguration.BaudRate.Serializer::class)
    override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
    override val initCommand: String,
    @Serializable(with = DeviceConfiguration.Port.Serializer::class)
    override val port: EnumWrapper<DeviceConfiguration.Port>,
    override val portParameter: String,
    override val deviceParameters: Map<String, String>,
) : DeviceConfiguration {

    /**
     * Driver has exactly one entry, SCANPAL2.
     */
    enum class Driver {
        SCANPAL2,
        ;


        object Serializer : KSerializer<EnumWrapper<Driver>> {
            /**
             * The entries are passed in as a lambda together with the enum class. The descriptor,
             * serialize and deserialize below all forward to this delegate, so the encoded form is
             * whatever EnumWrapperSerializer produces.
             */
            private val delegate = EnumWrapperSerializer<Driver>(
                { entries.toTypedArray() },
                Driver::class
            )

            override val descriptor: SerialDescriptor
                get() = delegate.descriptor

            override fun serialize(
                encoder: Encoder,
                value: EnumWrapper<Driver>
            ) {
                delegate.serialize(encoder, value)
            }

            override fun deserialize(decoder: Decoder): EnumWrapper<Driver> =
                delegate.deserialize(decoder)
        }
    }

}
