/*
 * Defines the shared contract for point-of-sale peripherals: each implementation reports a
 * category, its configuration and an initialized flag, and exposes suspending init and close
 * calls. Configured port values are turned, through two member extension functions, into either a
 * printer-channel physical port or a local DevicePort carrying Linux and Windows device file
 * names. platformDeviceFileName then picks one of a physical port's two names from the running OS
 * name. Because these helpers are member extensions, they are only in scope inside an implementing
 * class or a with(device) block.
 */
package net.selsania.korona.pos.next.core.devices

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.output.PhysicalPrinterChannel.PhysicalPort

interface Device {
    /**
     * Kinds of peripheral a Device reports through category; the enum has no fields, so each
     * constant's name and position are its only data.
     */
    enum class Category {
        CASHIER_LOCK,
        DISPLAY,
        PRINTER,
        CUSTOMER_DISPLAY,
        CASH_DRAWER,
        BARCODE_READER,
        MOBILE_BARCODE_READER,
        MAGNETIC_STRIPE_READER,
        CREDIT_AUTHORIZATION_TERMINAL,
        LOSS_PREVENTION,
        SIGNAL_LIGHT
    }

    /**
     * Each constant pairs a Linux device path with a Windows device-namespace path; Windows names
     * are not unique, e.g. COM1, USB_ACM1 and USB_COM1 all give \\.\COM1, while their Linux paths
     * differ (/dev/ttyS0, /dev/ttyACM0, /dev/ttyUSB0).
     */
    enum class DevicePort(val linux: String, val windows: String) {
        COM1("/dev/ttyS0", "\\\\.\\COM1"),
        COM2("/dev/ttyS1", "\\\\.\\COM2"),
        COM3("/dev/ttyS2", "\\\\.\\COM3"),
        COM4("/dev/ttyS3", "\\\\.\\COM4"),
        COM5("/dev/ttyS4", "\\\\.\\COM5"),
        COM6("/dev/ttyS5", "\\\\.\\COM6"),
        COM7("/dev/ttyS6", "\\\\.\\COM7"),
        LPT1("/dev/lp0", "\\\\.\\LPT1"),
        LPT2("/dev/lp1", "\\\\.\\LPT2"),
        LPT3("/dev/lp2", "\\\\.\\LPT3"),
        /**
         * The numbering is offset by one on Linux: USB_ACM1 is /dev/ttyACM0, and the same holds
         * for the USB_COM entries below.
         */
        USB_ACM1("/dev/ttyACM0", "\\\\.\\COM1"),
        USB_ACM2("/dev/ttyACM1", "\\\\.\\COM2"),
        USB_ACM3("/dev/ttyACM2", "\\\\.\\COM3"),
        USB_ACM4("/dev/ttyACM3", "\\\\.\\COM4"),
        USB_ACM5("/dev/ttyACM4", "\\\\.\\COM5"),
        USB_ACM6("/dev/ttyACM5", "\\\\.\\COM6"),
        USB_ACM7("/dev/ttyACM6", "\\\\.\\COM7"),
        USB_COM1("/dev/ttyUSB0", "\\\\.\\COM1"),
        USB_COM2("/dev/ttyUSB1", "\\\\.\\COM2"),
        USB_COM3("/dev/ttyUSB2", "\\\\.\\COM3"),
        USB_COM4("/dev/ttyUSB3", "\\\\.\\COM4"),
        USB_COM5("/dev/ttyUSB4", "\\\\.\\COM5"),
        USB_COM6("/dev/ttyUSB5", "\\\\.\\COM6"),
        USB_COM7("/dev/ttyUSB6", "\\\\.\\COM7"),
        /**
         * USB printer nodes sit under /dev/usb, unlike LPT1 to LPT3, which use /dev/lp0 to
         * /dev/lp2.
         */
        USB_LPT1("/dev/usb/lp0", "\\\\.\\LPT1"),
        USB_LPT2("/dev/usb/lp1", "\\\\.\\LPT2")
    }

    val category: Category

    /**
     * Declared var, so an implementation can set it itself, for example at the end of init or in
     * close.
     */
    var initialized: Boolean

    val config: DeviceConfiguration

    /**
     * Maps each of the 26 listed configured ports to the PhysicalPort constant with the same name;
     * any other Port value reaches else and yields null, so callers must handle a port with no
     * physical counterpart.
     */
    fun DeviceConfiguration.Port.mapToPhysicalPort(): PhysicalPort? = when (this) {
        DeviceConfiguration.Port.COM1 -> PhysicalPort.COM1
        DeviceConfiguration.Port.COM2 -> PhysicalPort.COM2
        DeviceConfiguration.Port.COM3 -> PhysicalPort.COM3
        DeviceConfiguration.Port.COM4 -> PhysicalPort.COM4
        DeviceConfiguration.Port.COM5 -> PhysicalPort.COM5
        DeviceConfiguration.Port.COM6 -> PhysicalPort.COM6
        DeviceConfiguration.Port.COM7 -> PhysicalPort.COM7
        DeviceConfiguration.Port.USB_COM1 -> PhysicalPort.USB_COM1
        DeviceConfiguration.Port.USB_COM2 -> PhysicalPort.USB_COM2
        DeviceConfiguration.Port.USB_COM3 -> PhysicalPort.USB_COM3
        DeviceConfiguration.Port.USB_COM4 -> PhysicalPort.USB_COM4
        DeviceConfiguration.Port.USB_COM5 -> PhysicalPort.USB_COM5
        DeviceConfiguration.Port.USB_COM6 -> PhysicalPort.USB_COM6
        DeviceConfiguration.Port.USB_COM7 -> PhysicalPort.USB_COM7
        DeviceConfiguration.Port.LPT1 -> PhysicalPort.LPT1
        DeviceConfiguration.Port.LPT2 -> PhysicalPort.LPT2
        DeviceConfiguration.Port.LPT3 -> PhysicalPort.LPT3
        DeviceConfiguration.Port.USB_LPT1 -> PhysicalPort.USB_LPT1
        DeviceConfiguration.Port.USB_LPT2 -> PhysicalPort.USB_LPT2
        DeviceConfiguration.Port.USB_ACM1 -> PhysicalPort.USB_ACM1
        DeviceConfiguration.Port.USB_ACM2 -> PhysicalPort.USB_ACM2
        DeviceConfiguration.Port.USB_ACM3 -> PhysicalPort.USB_ACM3
        DeviceConfiguration.Port.USB_ACM4 -> PhysicalPort.USB_ACM4
        DeviceConfiguration.Port.USB_ACM5 -> PhysicalPort.USB_ACM5
        DeviceConfiguration.Port.USB_ACM6 -> PhysicalPort.USB_ACM6
        DeviceConfiguration.Port.USB_ACM7 -> PhysicalPort.USB_ACM7
        else -> null
    }

    /**
     * Same name-for-name mapping, but into the local DevicePort enum, whose entries expose the
     * linux and windows paths; unlisted Port values again yield null.
     */
    fun DeviceConfiguration.Port.mapToDevicePort(): DevicePort? = when (this) {
        DeviceConfiguration.Port.COM1 -> DevicePort.COM1
        DeviceConfiguration.Port.COM2 -> DevicePort.COM2
        DeviceConfiguration.Port.COM3 -> DevicePort.COM3
        DeviceConfiguration.Port.COM4 -> DevicePort.COM4
        DeviceConfiguration.Port.COM5 -> DevicePort.COM5
        DeviceConfiguration.Port.COM6 -> DevicePort.COM6
        DeviceConfiguration.Port.COM7 -> DevicePort.COM7
        DeviceConfiguration.Port.USB_COM1 -> DevicePort.USB_COM1
        DeviceConfiguration.Port.USB_COM2 -> DevicePort.USB_COM2
        DeviceConfiguration.Port.USB_COM3 -> DevicePort.USB_COM3
        DeviceConfiguration.Port.USB_COM4 -> DevicePort.USB_COM4
        DeviceConfiguration.Port.USB_COM5 -> DevicePort.USB_COM5
        DeviceConfiguration.Port.USB_COM6 -> DevicePort.USB_COM6
        DeviceConfiguration.Port.USB_COM7 -> DevicePort.USB_COM7
        DeviceConfiguration.Port.LPT1 -> DevicePort.LPT1
        DeviceConfiguration.Port.LPT2 -> DevicePort.LPT2
        DeviceConfiguration.Port.LPT3 -> DevicePort.LPT3
        DeviceConfiguration.Port.USB_LPT1 -> DevicePort.USB_LPT1
        DeviceConfiguration.Port.USB_LPT2 -> DevicePort.USB_LPT2
        DeviceConfiguration.Port.USB_ACM1 -> DevicePort.USB_ACM1
        DeviceConfiguration.Port.USB_ACM2 -> DevicePort.USB_ACM2
        DeviceConfiguration.Port.USB_ACM3 -> DevicePort.USB_ACM3
        DeviceConfiguration.Port.USB_ACM4 -> DevicePort.USB_ACM4
        DeviceConfiguration.Port.USB_ACM5 -> DevicePort.USB_ACM5
        DeviceConfiguration.Port.USB_ACM6 -> DevicePort.USB_ACM6
        DeviceConfiguration.Port.USB_ACM7 -> DevicePort.USB_ACM7
        else -> null
    }

    /**
     * Suspending, so implementations may wait on I/O while setting up; it receives the Pos and
     * PosNext objects for that setup.
     */
    suspend fun init(pos: Pos, posNext: PosNext)

    suspend fun close()

    /**
     * Returns the correct device file name for the current operating system (linux or windows).
     */
    fun PhysicalPort.platformDeviceFileName(): String {
        // Decides by substring on the lower-cased os.name: "Windows 10" becomes "windows 10",
        // which contains "win", so the windows name is returned; "Linux" does not, so the linux
        // name is returned.
        val os = System.getProperty("os.name")
        val lowerCaseOs = os.lowercase()
        val isWindows = lowerCaseOs.contains("win")
        return if (isWindows) {
            windows
        } else linux
    }

    companion object {
        /**
         * Compile-time constant, inlined at each use, so implementations share one wording for the
         * not-initialized case.
         */
        const val NOT_INITIALIZED_MESSAGE = "Device not initialized properly"
    }

}
