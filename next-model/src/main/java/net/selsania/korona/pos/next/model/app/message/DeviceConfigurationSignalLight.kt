/*
 * Describes one signal-light device configuration as a serializable data class that implements
 * DeviceConfiguration. Its driver, baud rate and port are EnumWrapper values, and each is written
 * and read through a serializer that forwards to an EnumWrapperSerializer built for that enum.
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
 * The serial name fixes the label this class is encoded under, so it does not depend on the Kotlin
 * class name.
 */
@Serializable
@SerialName("DeviceConfigurationSignalLight")
data class DeviceConfigurationSignalLight(
    @Serializable(with = Driver.Serializer::class)
    val driver: EnumWrapper<Driver>,
    override val defaultDevice: Boolean,
    @Serializable(with = DeviceConfiguration.BaudRate.Serializer::class)
    override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
    override val initCommand: String,
    @Serializable(with = DeviceConfiguration.Port.Serializer::class)
    override val port: EnumWrapper<DeviceConfiguration.Port>,
    override val portParameter: String,
    override val deviceParameters: Map<String, String>
) : DeviceConfiguration {

    enum class Driver {
        WERMA_USB_TERMINAL,
        WERMA_816_BEACON;

        object Serializer : KSerializer<EnumWrapper<Driver>> {
            /**
             * The delegate gets a lambda that returns Driver.entries as an array, plus the Driver
             * class. The three overrides below pass each call straight to it, so encoding and
             * decoding behaviour lives in EnumWrapperSerializer.
             */
            private val delegate = EnumWrapperSerializer({ Driver.entries.toTypedArray() }, Driver::class)

            override val descriptor: SerialDescriptor
                get() = delegate.descriptor

            override fun serialize(encoder: Encoder, value: EnumWrapper<Driver>) =
                delegate.serialize(encoder, value)

            override fun deserialize(decoder: Decoder) =
                delegate.deserialize(decoder)
        }
    }
}
