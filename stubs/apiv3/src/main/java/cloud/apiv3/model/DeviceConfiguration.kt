// Stand-in for DeviceConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class DeviceConfiguration(
    val baudRate: @Serializable(with = DeviceConfiguration.BaudRateEnum.Serializer::class) EnumWrapper<DeviceConfiguration.BaudRateEnum>? = null,
    val defaultDevice: Boolean? = null,
    val device: @Serializable(with = DeviceConfiguration.DeviceEnum.Serializer::class) EnumWrapper<DeviceConfiguration.DeviceEnum>? = null,
    val deviceParameters: Set<DeviceParameterItem>? = null,
    val initCommand: String? = null,
    val initCommandVariable: ModelReference? = null,
    val port: @Serializable(with = DeviceConfiguration.PortEnum.Serializer::class) EnumWrapper<DeviceConfiguration.PortEnum>? = null,
    val portParameter: String? = null,
    val portParameterVariable: ModelReference? = null,
    val productionTypeSettings: Set<ProductionTypeSetting>? = null,
) {
    @Serializable
    enum class DeviceEnum {
        ADDIMAT_KEY_LOCK, ADYEN_CREDIT_AUTHORIZATION_TERMINAL, AURES_PRINTER, BA63_CUSTOMER_DISPLAY, BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL, BOCA_PRINTER, CCV_CREDIT_AUTHORIZATION_TERMINAL, CD7220_DISPLAY, CHECKLENS_LOSS_PREVENTION, DATACAP_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_BARCODE_READER, DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL, DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL, DSP800_DISPLAY, EPSON_PRINTER, EPSON_TM_L90_PRINTER, ESC_CUSTOMER_DISPLAY, ESC_DRAWER, ESC_PRINTER, HP_PRINTER, JARLTECH_CUSTOMER_DISPLAY, JB1300_KEY_LOCK, KORONA_CASH_DRAWER, MAXIM_INTEGRATED_KEY_LOCK, SCANPAL2_BARCODE_SCANNER, SOVATO_CUSTOMER_DISPLAY, SQUARE_CREDIT_AUTHORIZATION_TERMINAL, TEXT_PRINTER, TOSHIBA_DISPLAY, TOSHIBA_KEY_LOCK, VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL, WERMA_816_BEACON_SIGNALLIGHT, WERMA_USB_SIGNALLIGHT, WINCOR_KEY_LOCK, WINCOR_PRINTER, ZEBRA_LP_2824_PRINTER, ZEBRA_PRINTER, ZEBRA_TTP_2000_PRINTER;

        object Serializer : KSerializer<EnumWrapper<DeviceEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DeviceEnum::class)
    }

    @Serializable
    enum class BaudRateEnum {
        LINUX_19200, LINUX_9600, NONE, WIN_19200, WIN_9600;

        object Serializer : KSerializer<EnumWrapper<BaudRateEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, BaudRateEnum::class)
    }

    @Serializable
    enum class PortEnum {
        CASHDRAWER_DEAMON_LINUX, CASHDRAWER_DEAMON_WINDOWS, COM1, COM2, COM3, COM4, COM5, COM6, COM7, COMMAND, LPT1, LPT2, LPT3, NETWORK, SYSTEMPRINTER_DEFAULT, USB_ACM1, USB_ACM2, USB_ACM3, USB_ACM4, USB_ACM5, USB_ACM6, USB_ACM7, USB_COM1, USB_COM2, USB_COM3, USB_COM4, USB_COM5, USB_COM6, USB_COM7, USB_LPT1, USB_LPT2;

        object Serializer : KSerializer<EnumWrapper<PortEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PortEnum::class)
    }
}
