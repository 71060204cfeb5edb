/*
 * Holds the settings of a credit authorization terminal as a kotlinx-serializable data class
 * implementing DeviceConfiguration. Its enum-typed fields are held in EnumWrapper, and each is
 * encoded by the Serializer object nested in its enum.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * The fixed serial name keeps the encoded type name independent of the Kotlin class name.
 */
@Serializable
@SerialName("DeviceConfigurationCreditAuthorizationTerminal")
data class DeviceConfigurationCreditAuthorizationTerminal(
    @Serializable(with = Driver.Serializer::class) val driver: EnumWrapper<Driver>,
    override val defaultDevice: Boolean,
    @Serializable(with = DeviceConfiguration.BaudRate.Serializer::class) override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
    override val initCommand: String,
    @Serializable(with = DeviceConfiguration.Port.Serializer::class) override val port: EnumWrapper<DeviceConfiguration.Port>,
    override val portParameter: String,
    override val deviceParameters: Map<String, String>,
) : DeviceConfiguration {
    enum class Driver {
        ZVT, PAX, SIX, VERIFONE_POINT, PAYWORKS, GENIUS, ECONDUIT, ADYEN, DEJAVOO, BLOCKCHYP, VIVA_WALLET, SQUARE, CCV, DATACAP;
        /**
         * Delegates to an EnumWrapperSerializer built from a lambda returning every Driver entry
         * and the Driver class; the driver property names this serializer explicitly.
         */
        object Serializer : KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer({ Driver.entries.toTypedArray() }, Driver::class)

    }
}
