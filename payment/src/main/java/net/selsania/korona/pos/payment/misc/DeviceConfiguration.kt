package net.selsania.korona.pos.payment.misc

/**
 * Only portParameter is required; the others default to an empty map and null.
 */
data class DeviceConfiguration(
    val deviceParameters: Map<String, String> = mapOf(),
    val initCommand: String? = null,
    val portParameter: PortParameter
) {

    /**
     * Serial port reference for local and remote serial communication
     */
    sealed interface PortParameter {
        /**
         * Variants are told apart by type, not by the port string's prefix.
         */
        val port: String

        /**
         * Local device communication via serial port
         *
         * @property port Must be one of [Port] names, e.g. `"COM1"`
         */
        data class Local(override val port: String) : PortParameter

        /**
         * Remote device communication via serial transport protocol
         *
         * @property port Must have the prefix `TCP`, e.g. `"TCPET-TOUCHWEBPRINT"`
         */
        data class Remote(override val port: String) : PortParameter
    }

    /**
     * Constant representation of Javapos RCServer serial communication ports
     */
    enum class Port {
        /**
         * Entry names are the strings expected in Local.port, so renaming one changes accepted
         * values.
         */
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
        USB_ACM7
    }
}
