/*
 * Serializable barcode reader device configuration: it adds a driver to the shared
 * DeviceConfiguration settings, and each enum field is wrapped in EnumWrapper and encoded by its
 * matching serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * SerialName fixes the serialized type name, so renaming or moving the class leaves stored or sent
 * data unchanged.
 */
@Serializable
@SerialName("DeviceConfigurationBarcodeReader")
data class DeviceConfigurationBarcodeReader(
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
): DeviceConfiguration {

    enum class Driver {
        KORONA;

        /**
         * Delegates all encoding to EnumWrapperSerializer, passing a lambda that supplies the
         * entries and the enum class.
         */
        object Serializer : KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer({ Driver.entries.toTypedArray() }, Driver::class)
    }
}
