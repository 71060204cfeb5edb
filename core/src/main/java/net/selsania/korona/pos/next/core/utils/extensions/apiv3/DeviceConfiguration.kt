package net.selsania.korona.pos.next.core.utils.extensions.apiv3

import cloud.apiv3.store.dao.DeviceConfigurationVariableDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.payment.misc.DeviceConfiguration as PaymentDeviceConfiguration

/**
 * The configuration a payment terminal of the payment module is built from, with every parameter,
 * the init command and the port resolved for this pos. A network port (or none) becomes a remote
 * "host:port" taken from the port parameter; any other port becomes the local device file of this
 * system, e.g. COM1 gives /dev/ttyS0 on Linux.
 */
suspend fun DeviceConfiguration.mapToPaymentDeviceConfiguration(pos: Pos, posNext: PosNext): PaymentDeviceConfiguration {
    val deviceParameters = deviceParameters.mapNotNull { item ->
        val key = item.parameterKey ?: return@mapNotNull null
        findDeviceConfigValueForParam(key, pos, posNext)?.let { key to it }
    }.toMap()
    val initCommand = initCommand ?: posNext.resolveByIdOrNull(initCommandVariable?.id, DeviceConfigurationVariableDao)
        ?.let { variable ->
            pos.deviceConfigurationVariableValues.find { it.deviceConfigurationVariable?.id == variable.id }?.value?.toString()
        }
    val portParameter = when (val port = port) {
        null, DeviceConfiguration.Port.NETWORK ->
            PaymentDeviceConfiguration.PortParameter.Remote(findDevicePortParameter(pos, posNext) ?: "")

        else -> PaymentDeviceConfiguration.PortParameter.Local(
            Device.DevicePort.entries.firstOrNull { it.name == port.name }?.let {
                if (System.getProperty("os.name").lowercase().contains("win")) it.windows else it.linux
            } ?: port.name
        )
    }
    return PaymentDeviceConfiguration(deviceParameters, initCommand, portParameter)
}
