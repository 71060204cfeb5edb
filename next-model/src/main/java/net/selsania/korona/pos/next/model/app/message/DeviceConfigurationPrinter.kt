/*
 * Describes a printer's device configuration as a serializable value, adding a driver choice to
 * the shared DeviceConfiguration fields, with each enum-valued field written through its own
 * EnumWrapper serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * The fixed serial name keeps the serialized type name stable even if the Kotlin class is renamed
 * or moved.
 */
@Serializable
@SerialName("DeviceConfigurationPrinter")
data class DeviceConfigurationPrinter(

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

    @Suppress("EnumEntryName")
    enum class Driver {
        ESC,
        WINCOR,
        EPSON,
        TEXT,
        BOCA,
        ZEBRA,
        EPSON_TM_L90,
        ZEBRA_LP_2824,
        HP,
        ZEBRA_TTP_2000,
        AURES, ;

        /**
         * Delegates to EnumWrapperSerializer with a lambda over all Driver entries; the driver
         * property selects this object through its annotation.
         */
        object Serializer : KSerializer<EnumWrapper<Driver>> by
        EnumWrapperSerializer({ Driver.entries.toTypedArray() }, Driver::class)
    }

}
