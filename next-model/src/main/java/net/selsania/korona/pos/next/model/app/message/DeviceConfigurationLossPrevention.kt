/*
 * Serializable loss-prevention device configuration that adds a driver choice to the shared
 * DeviceConfiguration settings, with each enum-typed field held as an EnumWrapper and encoded by
 * its enum's own serializer object.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("DeviceConfigurationLossPrevention")
data class DeviceConfigurationLossPrevention(
    @Serializable(with = Driver.Serializer::class) val driver: EnumWrapper<Driver>,
    override val defaultDevice: Boolean,
    @Serializable(with = DeviceConfiguration.BaudRate.Serializer::class) override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
    override val initCommand: String,
    @Serializable(with = DeviceConfiguration.Port.Serializer::class) override val port: EnumWrapper<DeviceConfiguration.Port>,
    override val portParameter: String,
    override val deviceParameters: Map<String, String>
) : DeviceConfiguration {
    /**
     * Any constant added here is picked up by the driver serializer, because it is built from
     * Driver::values.
     */
    enum class Driver {
        CHECKLENS;

        /**
         * Delegates all encoding of the wrapped Driver to EnumWrapperSerializer, given the enum's
         * values function and class.
         */
        object Serializer : KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer(Driver::values, Driver::class)
    }
}
