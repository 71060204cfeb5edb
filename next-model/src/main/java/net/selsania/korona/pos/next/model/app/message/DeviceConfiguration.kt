/*
 * Defines the serializable shape of a device's connection settings as a sealed interface,
 * registered for polymorphic encoding under the serial name DeviceConfiguration. Baud rate and
 * port are held as EnumWrapper values. Each is encoded by its enum's nested Serializer, which
 * delegates to EnumWrapperSerializer with that enum's entries and class.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Polymorphic
@Serializable
@SerialName("DeviceConfiguration")
sealed interface DeviceConfiguration {
	val defaultDevice: Boolean
	
	/**
	 * The property-level annotation makes this value use BaudRate.Serializer instead of a default
	 * serializer for EnumWrapper; port does the same with Port.Serializer.
	 */
	@Serializable(with = BaudRate.Serializer::class)
	val baudRate: EnumWrapper<BaudRate>
	
	val initCommand: String
	
	@Serializable(with = Port.Serializer::class)
	val port: EnumWrapper<Port>
	
	val portParameter: String
	
	val deviceParameters: Map<String, String>
	
	enum class BaudRate {
		LINUX_9600,
		LINUX_19200,
		WIN_9600,
		WIN_19200,
		NONE,
		;
		
		object Serializer : KSerializer<EnumWrapper<BaudRate>> by EnumWrapperSerializer({ BaudRate.entries.toTypedArray() }, BaudRate::class)
	}
	
	enum class Port {
		SYSTEMPRINTER_DEFAULT,
		COM1,
		COM2,
		COM3,
		COM4,
		COM5,
		COM6,
		COM7,
		USB_COM1,
		USB_COM2,
		USB_COM3,
		USB_COM4,
		USB_COM5,
		USB_COM6,
		USB_COM7,
		LPT1,
		LPT2,
		LPT3,
		USB_LPT1,
		USB_LPT2,
		NETWORK,
		COMMAND,
		CASHDRAWER_DAEMON_WINDOWS,
		CASHDRAWER_DAEMON_LINUX,
		USB_ACM1,
		USB_ACM2,
		USB_ACM3,
		USB_ACM4,
		USB_ACM5,
		USB_ACM6,
		USB_ACM7,
		;
		
		object Serializer : KSerializer<EnumWrapper<Port>> by EnumWrapperSerializer({ Port.entries.toTypedArray() }, Port::class)
	}
}
