/*
 * Holds the settings for a customer display device and implements DeviceConfiguration. Its driver,
 * baud rate and port are EnumWrapper values, and each is serialized through its own serializer
 * object built on EnumWrapperSerializer rather than plain enum encoding.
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
 * The serial name keeps the serialized type name the same even if the class moves to another
 * package.
 */
@Serializable
@SerialName("DeviceConfigurationCustomerDisplay")
data class DeviceConfigurationCustomerDisplay(
    @Serializable(Driver.Serializer::class) val driver: EnumWrapper<Driver>,
    override val defaultDevice: Boolean,
    @Serializable(DeviceConfiguration.BaudRate.Serializer::class) override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
    override val initCommand: String,
    @Serializable(DeviceConfiguration.Port.Serializer::class) override val port: EnumWrapper<DeviceConfiguration.Port>,
    override val portParameter: String,
    override val deviceParameters: Map<String, String>
) : DeviceConfiguration {
    enum class Driver {
        DSP800,
        ESC,
        CD7220,
        SOVATO,
        BA63,
        TOSHIBA,
        JARLTECH;

        /**
         * Hands every KSerializer call to an EnumWrapperSerializer built from the Driver class and
         * a lambda that returns all Driver constants as an array.
         */
        object Serializer : KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer(
            { Driver.entries.toTypedArray() }, Driver::class
        )
    }
}
