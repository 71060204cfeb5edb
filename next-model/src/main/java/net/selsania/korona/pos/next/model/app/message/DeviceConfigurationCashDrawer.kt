/*
 * Cash drawer device settings that can be serialized, implementing DeviceConfiguration. Enum-typed
 * fields are held as EnumWrapper values, each encoded by its enum's own serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("DeviceConfigurationCashDrawer")
data class DeviceConfigurationCashDrawer(
	@Serializable(with = Driver.Serializer::class) val driver: EnumWrapper<Driver>,
	override val defaultDevice: Boolean,
	@Serializable(with = DeviceConfiguration.BaudRate.Serializer::class) override val baudRate: EnumWrapper<DeviceConfiguration.BaudRate>,
	override val initCommand: String,
	@Serializable(with = DeviceConfiguration.Port.Serializer::class) override val port: EnumWrapper<DeviceConfiguration.Port>,
	override val portParameter: String,
	override val deviceParameters: Map<String, String>,
) : DeviceConfiguration {
	enum class Driver {
		ESC,
		KORONA,
		;

		/**
		 * Delegates to EnumWrapperSerializer, passing a lambda that returns all Driver entries and
		 * the Driver class.
		 */
		object Serializer : KSerializer<EnumWrapper<Driver>> by EnumWrapperSerializer<Driver>({ Driver.entries.toTypedArray() }, Driver::class)
	}
}
