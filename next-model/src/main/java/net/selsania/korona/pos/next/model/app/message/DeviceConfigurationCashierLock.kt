/*
 * Describes a serializable cashier lock device: a driver choice plus the shared
 * DeviceConfiguration settings, where each enum field is wrapped in EnumWrapper and encoded
 * through its own Serializer object.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * The fixed SerialName keeps the encoded type name stable if this class is renamed or moved to
 * another package.
 */
@Serializable
@SerialName("DeviceConfigurationCashierLock")
data class DeviceConfigurationCashierLock(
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
    /**
     * The Serializer below reads these entries at runtime, so any added or removed entry changes
     * which drivers it covers.
     */
    enum class Driver {
        WINCOR,
        JB1300,
        ADDIMAT,
        MAXIM_INTEGRATED,
        TOSHIBA;

        // Serializes the driver as an EnumWrapper over all Driver entries
        object Serializer :
            KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer({ entries.toTypedArray() }, Driver::class)
    }
}
