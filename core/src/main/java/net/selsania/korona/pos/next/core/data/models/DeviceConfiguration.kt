/*
 * Holds one device configuration as a serializable model, converts it to and from the apiv3
 * DeviceConfiguration, and turns its Device entry into a running device instance. Conversion goes
 * through companion objects: the configuration's companion maps the fields and hands the three
 * enum fields to the BaudRate, Device and Port companions, whose when tables map each constant
 * both ways. initDevice picks a device class by the Device entry, constructs it with this
 * configuration and calls init with the pos and PosNext. The parameter and port lookups take a
 * literal value from the configuration first. Otherwise they resolve a configuration variable
 * through DeviceConfigurationVariableDao and take the value the pos holds for it.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.DeviceParameterItem
import cloud.apiv3.model.ProductionTypeSetting
import cloud.apiv3.model.DeviceConfiguration.BaudRateEnum
import cloud.apiv3.model.DeviceConfiguration.DeviceEnum
import cloud.apiv3.model.DeviceConfiguration.PortEnum
import cloud.apiv3.store.dao.DeviceConfigurationVariableDao

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.cashDrawer.EscPosCashDrawer
import net.selsania.korona.pos.next.core.devices.cashDrawer.KoronaCashDrawer
import net.selsania.korona.pos.next.core.devices.customerDisplay.BA63CustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.CD7220CustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.DSP800CustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.ESCCustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.JarlTechCustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.SovatoCustomerDisplay
import net.selsania.korona.pos.next.core.devices.customerDisplay.ToshibaCustomerDisplay
import net.selsania.korona.pos.next.core.devices.keyLock.AddimatKeyLock
import net.selsania.korona.pos.next.core.devices.keyLock.JB1300KeyLock
import net.selsania.korona.pos.next.core.devices.keyLock.MaximIntegratedKeyLock
import net.selsania.korona.pos.next.core.devices.keyLock.ToshibaKeyLock
import net.selsania.korona.pos.next.core.devices.keyLock.WincorKeyLock
import net.selsania.korona.pos.next.core.devices.lossPrevention.ChecklensLossPreventionDevice
import net.selsania.korona.pos.next.core.devices.payment.AdyenCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.BlockchypCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.CCVCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.DatacapCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.DejavooCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.EconduitCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.GeniusCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.PaxCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.PayworksCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.SixPaymentCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.SquarePaymentCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.VerifonePointCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.VivaWalletCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.ZvtCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.print.AuresPrinter
import net.selsania.korona.pos.next.core.devices.print.BocaPrinter
import net.selsania.korona.pos.next.core.devices.print.EpsonPrinter
import net.selsania.korona.pos.next.core.devices.print.EpsonTML90Printer
import net.selsania.korona.pos.next.core.devices.print.EscPosPrinter
import net.selsania.korona.pos.next.core.devices.print.HPPrinter
import net.selsania.korona.pos.next.core.devices.print.TextPrinter
import net.selsania.korona.pos.next.core.devices.print.WincorPrinter
import net.selsania.korona.pos.next.core.devices.print.ZebraLP2824Printer
import net.selsania.korona.pos.next.core.devices.print.ZebraPrinter
import net.selsania.korona.pos.next.core.devices.print.ZebraTTP2000Printer
import net.selsania.korona.pos.next.core.devices.scanner.Scanpal2BarcodeReader
import net.selsania.korona.pos.next.core.devices.scanner.SerialBarcodeReader
import net.selsania.korona.pos.next.core.devices.signalLight.Werma816BeaconSignalLight
import net.selsania.korona.pos.next.core.devices.signalLight.WermaTerminalSignalLight
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.model.core.MessageKey

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * File-private parameter names, not visible outside this file.
 */
private const val PORT_NAME_PARAMETER = "portName"
private const val PORT_INIT_COMMAND_PARAMETER = "portInitCommand"

/**
 * Local model of a device configuration, convertible to and from the apiv3 DeviceConfiguration. A
 * configuration without a device is allowed: initDevice then returns null and deviceCategory
 * throws.
 */
@Serializable
data class DeviceConfiguration(
    val baudRate: BaudRate? = null,
    val defaultDevice: Boolean? = null,
    val device: Device? = null,
    val deviceParameters: Set<DeviceParameterItem> = setOf(),
    val initCommand: String? = null,
    val initCommandVariable: ModelReference? = null,
    val port: Port? = null,
    val portParameter: String? = null,
    val portParameterVariable: ModelReference? = null,
    val productionTypeSettings: Set<ProductionTypeSetting> = setOf(),
) : ToApiv3Convertable<cloud.apiv3.model.DeviceConfiguration> {

    /**
     * Delegates to the companion, so both directions of the mapping live in one place.
     */
    override fun toApiv3(): cloud.apiv3.model.DeviceConfiguration = Companion.toApiv3(this)

    /**
     * Implements both mapping directions for the data class. fromApiv3 is the entry point for data
     * from the API, and the instance toApiv3 calls back into this object. The enum fields are
     * converted by the nested enums' own companions, so a change to an enum table takes effect
     * here without edits.
     */
    companion object : Apiv3Converter<DeviceConfiguration, cloud.apiv3.model.DeviceConfiguration> {
        // Null parameter and production-type sets from the API become empty sets. A round trip
        // through toApiv3 therefore sends empty sets where the input had null. All other nullable
        // fields pass through unchanged.
        override fun fromApiv3(
            input: cloud.apiv3.model.DeviceConfiguration,
            posNext: PosNext,
            useFallback: Boolean
        ): DeviceConfiguration = DeviceConfiguration(
            baudRate = input.baudRate?.let { BaudRate.fromApiv3(it, posNext, useFallback) },
            defaultDevice = input.defaultDevice,
            device = input.device?.let { Device.fromApiv3(it, posNext, useFallback) },
            deviceParameters = input.deviceParameters ?: setOf(),
            initCommand = input.initCommand,
            initCommandVariable = ModelReference.fromApiv3OrNull(input.initCommandVariable, posNext),
            port = input.port?.let { Port.fromApiv3(it, posNext, useFallback) },
            portParameter = input.portParameter,
            portParameterVariable = ModelReference.fromApiv3OrNull(input.portParameterVariable, posNext),
            productionTypeSettings = input.productionTypeSettings ?: setOf(),
        )

        // This is the inverse of fromApiv3. Enum fields go through their own toApiv3, null stays
        // null, and the sets are handed over as they are.
        override fun toApiv3(input: DeviceConfiguration): cloud.apiv3.model.DeviceConfiguration =
            cloud.apiv3.model.DeviceConfiguration(
                baudRate = input.baudRate?.toApiv3(),
                defaultDevice = input.defaultDevice,
                device = input.device?.toApiv3(),
                deviceParameters = input.deviceParameters,
                initCommand = input.initCommand,
                initCommandVariable = input.initCommandVariable?.toApiv3(),
                port = input.port?.toApiv3(),
                portParameter = input.portParameter,
                portParameterVariable = input.portParameterVariable?.toApiv3(),
                productionTypeSettings = input.productionTypeSettings
            )
    }

    /**
     * Declared in the body rather than the constructor, so it takes no part in equals, hashCode,
     * copy or the component functions.
     */
    private val logger: Logger get() = LoggerFactory.getLogger(javaClass)

    /**
     * Throws NotFoundException when no device is configured or its entry has a null category, so
     * it never returns null.
     */
    val deviceCategory: net.selsania.korona.pos.next.core.devices.Device.Category
        get() = device?.category ?: throw NotFoundException(net.selsania.korona.pos.next.core.devices.Device.Category::class)

    /**
     * Creates the class matching the configured Device and runs its init for the given pos.
     * Because an init failure is swallowed, callers can't tell from the result whether the
     * returned device finished initializing.
     */
    suspend fun initDevice(
        posNext: PosNext,
        pos: Pos,
        cashDrawerStateListener: CashDrawerStateListener? = null
    ): net.selsania.korona.pos.next.core.devices.Device? {
        // The local val shadows the property. Inside when (device) the name still means the
        // configured enum, and from the next statement on it means the created instance. A null
        // configuration yields null, and init is then never called.
        val device = when (device) {
            // With no Device configured, the safe call skips init, runCatching succeeds with null,
            // onFailure does not run, and the caller simply receives null.
            null -> null
            // Every printer branch passes this configuration, false and a named posNext, and none
            // of them receives the pos id or the drawer listener.
            Device.ESC_PRINTER -> EscPosPrinter(this, false, posNext = posNext)
            Device.WINCOR_PRINTER -> WincorPrinter(this, false, posNext = posNext)
            Device.EPSON_PRINTER -> EpsonPrinter(this, false, posNext = posNext)
            Device.TEXT_PRINTER -> TextPrinter(this, false, posNext = posNext)
            Device.BOCA_PRINTER -> BocaPrinter(this, false, posNext = posNext)
            Device.ZEBRA_PRINTER -> ZebraPrinter(this, false, posNext = posNext)
            Device.EPSON_TM_L90_PRINTER -> EpsonTML90Printer(this, false, posNext = posNext)
            Device.ZEBRA_LP_2824_PRINTER -> ZebraLP2824Printer(this, false, posNext = posNext)
            Device.HP_PRINTER -> HPPrinter(this, false, posNext = posNext)
            Device.ZEBRA_TTP_2000_PRINTER -> ZebraTTP2000Printer(this, false, posNext = posNext)
            Device.AURES_PRINTER -> AuresPrinter(this, false, posNext = posNext)
            // Customer displays are built from this configuration and false alone, without
            // posNext. The pos and PosNext reach them only through the init call after the when.
            Device.ESC_CUSTOMER_DISPLAY -> ESCCustomerDisplay(this, false)
            Device.CD7220_DISPLAY -> CD7220CustomerDisplay(this, false)
            // The key locks, like the displays, take only this configuration and false.
            Device.WINCOR_KEY_LOCK -> WincorKeyLock(this, false)
            Device.JB1300_KEY_LOCK -> JB1300KeyLock(this, false)
            Device.ADDIMAT_KEY_LOCK -> AddimatKeyLock(this, false)
            // pos.id is passed positionally after the named posNext. Kotlin accepts this only
            // while posNext stays at its declared position in the constructor.
            Device.DEFAULT_BARCODE_READER -> SerialBarcodeReader(this, false, posNext = posNext, pos.id)
            Device.DSP800_DISPLAY -> DSP800CustomerDisplay(this, false)
            // Only the cash drawers receive cashDrawerStateListener, and it is null when the
            // caller passes none.
            Device.ESC_DRAWER -> EscPosCashDrawer(this, false, cashDrawerStateListener)
            // Every payment terminal gets the id of the pos being set up as its posId.
            Device.DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL -> ZvtCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext,
                posId = pos.id
            )

            Device.SOVATO_CUSTOMER_DISPLAY -> SovatoCustomerDisplay(this, false)
            Device.KORONA_CASH_DRAWER -> KoronaCashDrawer(this, false, cashDrawerStateListener)
            // Here posNext and posId are passed by name after the positional this and false, so
            // their order inside the constructor does not matter for this call. The trailing comma
            // changes nothing.
            Device.DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL -> PaxCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext,
                posId = pos.id,
            )

            Device.DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL -> SixPaymentCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext,
                posId = pos.id
            )

            // This second reader uses the same mixed call as the serial reader: pos.id is
            // positional after the named posNext, so the same constraint on the constructor's
            // parameter order applies.
            Device.SCANPAL2_BARCODE_SCANNER -> Scanpal2BarcodeReader(this, false, posNext = posNext, pos.id)
            Device.MAXIM_INTEGRATED_KEY_LOCK -> MaximIntegratedKeyLock(this, false)
            Device.TOSHIBA_KEY_LOCK -> ToshibaKeyLock(this, false)
            // The terminals from here on pass posNext and posId by name, so reordering those two
            // constructor parameters would not break these calls. That is not so for the two fully
            // positional calls at the end of the when.
            Device.DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL -> VerifonePointCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.BA63_CUSTOMER_DISPLAY -> BA63CustomerDisplay(this, false)
            Device.DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL -> PayworksCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL -> GeniusCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.TOSHIBA_DISPLAY -> ToshibaCustomerDisplay(this, false)
            Device.JARLTECH_CUSTOMER_DISPLAY -> JarlTechCustomerDisplay(this, false)
            Device.DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL -> EconduitCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.ADYEN_CREDIT_AUTHORIZATION_TERMINAL -> AdyenCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext,
                posId = pos.id
            )

            Device.DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL -> DejavooCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL -> BlockchypCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL -> VivaWalletCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            Device.SQUARE_CREDIT_AUTHORIZATION_TERMINAL -> SquarePaymentCreditAuthorizationTerminal(
                this,
                false,
                posNext = posNext, posId = pos.id
            )

            // The loss-prevention device and both signal lights get neither posNext nor the pos id
            // at construction, so anything pos-specific reaches them only through init.
            Device.CHECKLENS_LOSS_PREVENTION -> ChecklensLossPreventionDevice(this, false)
            Device.WERMA_816_BEACON_LIGHT -> Werma816BeaconSignalLight(this, false)
            Device.WERMA_TERMINAL_SIGNAL_LIGHT -> WermaTerminalSignalLight(this, false)
            // CCV and Datacap take their arguments positionally in a different order from the
            // other terminals: the pos id, posNext, this configuration, then false.
            Device.CCV_CREDIT_AUTHORIZATION_TERMINAL -> CCVCreditAuthorizationTerminal(
                pos.id,
                posNext,
                this,
                false
            )

            // This call uses the same positional order as the branch above. No argument is named,
            // so a change to either constructor's parameter order must be mirrored here by hand.
            Device.DATACAP_CREDIT_AUTHORIZATION_TERMINAL -> DatacapCreditAuthorizationTerminal(
                pos.id,
                posNext,
                this,
                false
            )
        }
        // a failed initialization is only logged; the device is returned anyway
        runCatching { device?.init(pos, posNext) }.onFailure {
            if (device == null) {
                throw NextException(
                    "No value was present for type ${net.selsania.korona.pos.next.core.devices.Device::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            }
            // The warning names the concrete device class and carries the caught exception. The
            // partly initialized instance then falls through to the return.
            logger.warn("device of type ${device::class.simpleName} could not be initialized", it)
        }
        // Returns null only when no Device is configured; any configured entry yields an instance,
        // whether or not init succeeded. A constructor that throws is outside runCatching, so that
        // exception reaches the caller.
        return device
    }

    /**
     * Takes the first parameter with this key in the set's iteration order. A value stored on the
     * parameter wins. Otherwise the linked variable is resolved and the value this pos holds for
     * it is returned. The result is null when no parameter has the key, when neither a value nor a
     * resolvable variable is set, or when the pos has no value for that variable.
     */
    fun findDeviceConfigValueForParam(key: String, pos: Pos, posNext: PosNext): String? {
        // find stops at the first parameter whose key equals the argument, so a later item with
        // the same key in the set is never read, not even its variable.
        val parameter = deviceParameters.find { it.parameterKey == key } ?: return null
        if (parameter.parameterValue != null) return parameter.parameterValue

        // The variable is resolved through the DAO before matching. A value the pos still holds
        // for a variable id the DAO no longer finds is ignored.
        val variable = posNext.resolveByIdOrNull(parameter.variable?.id, DeviceConfigurationVariableDao) ?: return null

        // Only the variable id is compared. The first value entry whose variable id equals the
        // resolved one is used, and its value is returned unchanged, null included.
        return pos.deviceConfigurationVariableValues.find {
            it.deviceConfigurationVariable?.id == variable.id
        }?.value
    }

    /**
     * Uses the same precedence as findDeviceConfigValueForParam. A literal portParameter wins even
     * when portParameterVariable is also set, and the variable's per-pos value is only a fallback.
     */
    fun findDevicePortParameter(pos: Pos, posNext: PosNext): String? = portParameter
        ?: posNext.resolveByIdOrNull(portParameterVariable?.id, DeviceConfigurationVariableDao)
            ?.let { variable ->
                pos.deviceConfigurationVariableValues.find {
                    // Compares the pos's value entries with the id of the variable the DAO
                    // resolved, and the first match's value is taken as it is.
                    it.deviceConfigurationVariable?.id == variable.id
                }?.value
            }

    /**
     * Mirrors BaudRateEnum one to one. fromApiv3 and toApiv3 must stay exact inverses.
     */
    enum class BaudRate : ToApiv3EnumConvertable<BaudRateEnum> {
        /**
         * kotlinx.serialization writes these constants by name. Each constant has an API
         * counterpart of the same name, so every pair in the tables below is a plain name match.
         */
        LINUX_9600,
        LINUX_19200,
        WIN_9600,
        WIN_19200,
        NONE;

        /**
         * Goes through the companion's toApiv3Enum, so callers get the EnumWrapper form that the
         * data class converter puts into the API model.
         */
        override fun toApiv3(): EnumWrapper<BaudRateEnum> = Companion.toApiv3Enum(this)

        /**
         * BaudRate.fromApiv3 in the data class converter resolves through this object, and the
         * instance toApiv3 uses its toApiv3Enum.
         */
        companion object : Apiv3EnumConverter<BaudRate, BaudRateEnum>() {
            // posNext and useFallback play no part in the result. Every API constant has exactly
            // one local counterpart, so no fallback value is ever produced.
            override fun fromApiv3(
                input: BaudRateEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): BaudRate = when (input) {
                BaudRateEnum.LINUX_9600 -> LINUX_9600
                BaudRateEnum.LINUX_19200 -> LINUX_19200
                BaudRateEnum.WIN_9600 -> WIN_9600
                BaudRateEnum.WIN_19200 -> WIN_19200
                BaudRateEnum.NONE -> NONE
            }

            // This is the reverse table. For example, WIN_19200 goes out as
            // BaudRateEnum.WIN_19200, and fromApiv3 turns that back into WIN_19200.
            override fun toApiv3(input: BaudRate): BaudRateEnum = when (input) {
                LINUX_9600 -> BaudRateEnum.LINUX_9600
                LINUX_19200 -> BaudRateEnum.LINUX_19200
                WIN_9600 -> BaudRateEnum.WIN_9600
                WIN_19200 -> BaudRateEnum.WIN_19200
                NONE -> BaudRateEnum.NONE
            }

            // Wraps the plain mapping from toApiv3. The instance method toApiv3 returns this
            // wrapped form, not the bare enum.
            override fun toApiv3Enum(input: BaudRate): EnumWrapper<BaudRateEnum> =
                with(EnumWrapper) { toApiv3(input).wrap() }
        }
    }

    /**
     * deviceCategory returns the category each entry carries, so moving an entry changes how it is
     * classified. For example, CD7220_DISPLAY is DISPLAY while ESC_CUSTOMER_DISPLAY is
     * CUSTOMER_DISPLAY. kotlinx.serialization writes enum constants by name, so renaming one
     * changes the stored form. A new entry also needs a branch in initDevice, where the when has
     * no else either.
     */
    enum class Device(
        val category: net.selsania.korona.pos.next.core.devices.Device.Category?
    ) : ToApiv3EnumConvertable<DeviceEnum> {
        /**
         * Entries of one category are spread over the list. Eleven entries carry PRINTER, matching
         * the eleven printer branches in initDevice that pass posNext, and code that iterates
         * values() sees them interleaved with other categories.
         */
        ESC_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        WINCOR_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        EPSON_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        TEXT_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),

        /**
         * This is the only BARCODE_READER entry; the other reader further down is classified
         * MOBILE_BARCODE_READER.
         */
        DEFAULT_BARCODE_READER(net.selsania.korona.pos.next.core.devices.Device.Category.BARCODE_READER),

        /**
         * One of three DISPLAY entries, while four other display entries use CUSTOMER_DISPLAY.
         * initDevice builds all seven the same way, from this configuration and false.
         */
        DSP800_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.DISPLAY),

        ESC_CUSTOMER_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.CUSTOMER_DISPLAY),
        CD7220_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.DISPLAY),

        /**
         * Five entries carry CASHIER_LOCK, and each one is constructed in initDevice with only
         * this configuration and false.
         */
        WINCOR_KEY_LOCK(net.selsania.korona.pos.next.core.devices.Device.Category.CASHIER_LOCK),
        JB1300_KEY_LOCK(net.selsania.korona.pos.next.core.devices.Device.Category.CASHIER_LOCK),
        ADDIMAT_KEY_LOCK(net.selsania.korona.pos.next.core.devices.Device.Category.CASHIER_LOCK),

        /**
         * ESC_DRAWER and KORONA_CASH_DRAWER are the two entries with the CASH_DRAWER category.
         */
        ESC_DRAWER(net.selsania.korona.pos.next.core.devices.Device.Category.CASH_DRAWER),
        BOCA_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        ZEBRA_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        EPSON_TM_L90_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),

        /**
         * Fourteen entries carry CREDIT_AUTHORIZATION_TERMINAL, the largest group.
         */
        DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),

        SOVATO_CUSTOMER_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.CUSTOMER_DISPLAY),
        KORONA_CASH_DRAWER(net.selsania.korona.pos.next.core.devices.Device.Category.CASH_DRAWER),
        DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        ZEBRA_LP_2824_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        HP_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        ZEBRA_TTP_2000_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        /**
         * Classified MOBILE_BARCODE_READER, so its deviceCategory differs from the BARCODE_READER
         * of the serial reader, although initDevice builds both with the pos id.
         */
        SCANPAL2_BARCODE_SCANNER(net.selsania.korona.pos.next.core.devices.Device.Category.MOBILE_BARCODE_READER),
        MAXIM_INTEGRATED_KEY_LOCK(net.selsania.korona.pos.next.core.devices.Device.Category.CASHIER_LOCK),
        TOSHIBA_KEY_LOCK(net.selsania.korona.pos.next.core.devices.Device.Category.CASHIER_LOCK),
        DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        BA63_CUSTOMER_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.CUSTOMER_DISPLAY),
        DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        TOSHIBA_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.DISPLAY),
        JARLTECH_CUSTOMER_DISPLAY(net.selsania.korona.pos.next.core.devices.Device.Category.CUSTOMER_DISPLAY),
        DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        ADYEN_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        AURES_PRINTER(net.selsania.korona.pos.next.core.devices.Device.Category.PRINTER),
        BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        /**
         * The only LOSS_PREVENTION entry.
         */
        CHECKLENS_LOSS_PREVENTION(net.selsania.korona.pos.next.core.devices.Device.Category.LOSS_PREVENTION),
        SQUARE_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        CCV_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        DATACAP_CREDIT_AUTHORIZATION_TERMINAL(net.selsania.korona.pos.next.core.devices.Device.Category.CREDIT_AUTHORIZATION_TERMINAL),
        /**
         * These are the two SIGNAL_LIGHT entries. Their names differ from the API constants they
         * map to, and the converter below pairs them explicitly.
         */
        WERMA_TERMINAL_SIGNAL_LIGHT(net.selsania.korona.pos.next.core.devices.Device.Category.SIGNAL_LIGHT),
        WERMA_816_BEACON_LIGHT(net.selsania.korona.pos.next.core.devices.Device.Category.SIGNAL_LIGHT),
        /**
         * Every entry passes a non-null category, so deviceCategory throws NotFoundException only
         * when the configuration has no device at all.
         */
        ;

        /**
         * Returns the wrapped API constant via toApiv3Enum. The bare constant comes from the
         * companion's toApiv3 called with this entry.
         */
        override fun toApiv3(): EnumWrapper<DeviceEnum> = Companion.toApiv3Enum(this)

        /**
         * Device.fromApiv3 handles the incoming device in the data class converter, and the
         * entry's own toApiv3 handles the outgoing one.
         */
        companion object : Apiv3EnumConverter<Device, DeviceEnum>() {
            // Each when here is used as a value with no else branch. A constant added to
            // DeviceEnum or to Device therefore fails compilation until it is mapped both ways.
            // BaudRate and Port follow the same rule.
            override fun fromApiv3(
                input: DeviceEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Device = when (input) {
                DeviceEnum.ESC_PRINTER -> ESC_PRINTER
                DeviceEnum.WINCOR_PRINTER -> WINCOR_PRINTER
                DeviceEnum.EPSON_PRINTER -> EPSON_PRINTER
                DeviceEnum.TEXT_PRINTER -> TEXT_PRINTER

                DeviceEnum.DEFAULT_BARCODE_READER -> DEFAULT_BARCODE_READER

                DeviceEnum.DSP800_DISPLAY -> DSP800_DISPLAY

                DeviceEnum.ESC_CUSTOMER_DISPLAY -> ESC_CUSTOMER_DISPLAY
                DeviceEnum.CD7220_DISPLAY -> CD7220_DISPLAY

                DeviceEnum.WINCOR_KEY_LOCK -> WINCOR_KEY_LOCK
                DeviceEnum.JB1300_KEY_LOCK -> JB1300_KEY_LOCK
                DeviceEnum.ADDIMAT_KEY_LOCK -> ADDIMAT_KEY_LOCK

                DeviceEnum.ESC_DRAWER -> ESC_DRAWER

                DeviceEnum.BOCA_PRINTER -> BOCA_PRINTER
                DeviceEnum.ZEBRA_PRINTER -> ZEBRA_PRINTER
                DeviceEnum.EPSON_TM_L90_PRINTER -> EPSON_TM_L90_PRINTER

                DeviceEnum.DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL

                DeviceEnum.SOVATO_CUSTOMER_DISPLAY -> SOVATO_CUSTOMER_DISPLAY
                DeviceEnum.KORONA_CASH_DRAWER -> KORONA_CASH_DRAWER
                DeviceEnum.DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.ZEBRA_LP_2824_PRINTER -> ZEBRA_LP_2824_PRINTER
                DeviceEnum.HP_PRINTER -> HP_PRINTER
                DeviceEnum.ZEBRA_TTP_2000_PRINTER -> ZEBRA_TTP_2000_PRINTER
                DeviceEnum.DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.SCANPAL2_BARCODE_SCANNER -> SCANPAL2_BARCODE_SCANNER
                DeviceEnum.MAXIM_INTEGRATED_KEY_LOCK -> MAXIM_INTEGRATED_KEY_LOCK
                DeviceEnum.TOSHIBA_KEY_LOCK -> TOSHIBA_KEY_LOCK
                DeviceEnum.DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.BA63_CUSTOMER_DISPLAY -> BA63_CUSTOMER_DISPLAY
                DeviceEnum.DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.TOSHIBA_DISPLAY -> TOSHIBA_DISPLAY
                DeviceEnum.JARLTECH_CUSTOMER_DISPLAY -> JARLTECH_CUSTOMER_DISPLAY
                DeviceEnum.DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL -> DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.ADYEN_CREDIT_AUTHORIZATION_TERMINAL -> ADYEN_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL -> DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.AURES_PRINTER -> AURES_PRINTER
                DeviceEnum.BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL -> BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL -> VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.CHECKLENS_LOSS_PREVENTION -> CHECKLENS_LOSS_PREVENTION
                DeviceEnum.SQUARE_CREDIT_AUTHORIZATION_TERMINAL -> SQUARE_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.CCV_CREDIT_AUTHORIZATION_TERMINAL -> CCV_CREDIT_AUTHORIZATION_TERMINAL
                DeviceEnum.DATACAP_CREDIT_AUTHORIZATION_TERMINAL -> DATACAP_CREDIT_AUTHORIZATION_TERMINAL
                // The API names WERMA_USB_SIGNALLIGHT and WERMA_816_BEACON_SIGNALLIGHT map to
                // WERMA_TERMINAL_SIGNAL_LIGHT and WERMA_816_BEACON_LIGHT here. These pairs can't
                // be matched by name, and the reverse pairing in toApiv3 must change together with
                // this one.
                DeviceEnum.WERMA_USB_SIGNALLIGHT -> WERMA_TERMINAL_SIGNAL_LIGHT
                DeviceEnum.WERMA_816_BEACON_SIGNALLIGHT -> WERMA_816_BEACON_LIGHT
            }

            // The branches follow the declaration order of the entries above, so this table can be
            // checked line by line against the list, and the compiler also rejects any constant
            // that is left out.
            override fun toApiv3(input: Device): DeviceEnum = when (input) {
                ESC_PRINTER -> DeviceEnum.ESC_PRINTER
                WINCOR_PRINTER -> DeviceEnum.WINCOR_PRINTER
                EPSON_PRINTER -> DeviceEnum.EPSON_PRINTER
                TEXT_PRINTER -> DeviceEnum.TEXT_PRINTER
                DEFAULT_BARCODE_READER -> DeviceEnum.DEFAULT_BARCODE_READER
                DSP800_DISPLAY -> DeviceEnum.DSP800_DISPLAY
                ESC_CUSTOMER_DISPLAY -> DeviceEnum.ESC_CUSTOMER_DISPLAY
                CD7220_DISPLAY -> DeviceEnum.CD7220_DISPLAY
                WINCOR_KEY_LOCK -> DeviceEnum.WINCOR_KEY_LOCK
                JB1300_KEY_LOCK -> DeviceEnum.JB1300_KEY_LOCK
                ADDIMAT_KEY_LOCK -> DeviceEnum.ADDIMAT_KEY_LOCK
                ESC_DRAWER -> DeviceEnum.ESC_DRAWER
                BOCA_PRINTER -> DeviceEnum.BOCA_PRINTER
                ZEBRA_PRINTER -> DeviceEnum.ZEBRA_PRINTER
                EPSON_TM_L90_PRINTER -> DeviceEnum.EPSON_TM_L90_PRINTER
                DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL
                SOVATO_CUSTOMER_DISPLAY -> DeviceEnum.SOVATO_CUSTOMER_DISPLAY
                KORONA_CASH_DRAWER -> DeviceEnum.KORONA_CASH_DRAWER
                DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL
                ZEBRA_LP_2824_PRINTER -> DeviceEnum.ZEBRA_LP_2824_PRINTER
                HP_PRINTER -> DeviceEnum.HP_PRINTER
                ZEBRA_TTP_2000_PRINTER -> DeviceEnum.ZEBRA_TTP_2000_PRINTER
                DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL
                SCANPAL2_BARCODE_SCANNER -> DeviceEnum.SCANPAL2_BARCODE_SCANNER
                MAXIM_INTEGRATED_KEY_LOCK -> DeviceEnum.MAXIM_INTEGRATED_KEY_LOCK
                TOSHIBA_KEY_LOCK -> DeviceEnum.TOSHIBA_KEY_LOCK
                DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL
                BA63_CUSTOMER_DISPLAY -> DeviceEnum.BA63_CUSTOMER_DISPLAY
                DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL
                DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL
                TOSHIBA_DISPLAY -> DeviceEnum.TOSHIBA_DISPLAY
                JARLTECH_CUSTOMER_DISPLAY -> DeviceEnum.JARLTECH_CUSTOMER_DISPLAY
                DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL
                ADYEN_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.ADYEN_CREDIT_AUTHORIZATION_TERMINAL
                DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL
                AURES_PRINTER -> DeviceEnum.AURES_PRINTER
                BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL
                VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL
                CHECKLENS_LOSS_PREVENTION -> DeviceEnum.CHECKLENS_LOSS_PREVENTION
                SQUARE_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.SQUARE_CREDIT_AUTHORIZATION_TERMINAL
                CCV_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.CCV_CREDIT_AUTHORIZATION_TERMINAL
                DATACAP_CREDIT_AUTHORIZATION_TERMINAL -> DeviceEnum.DATACAP_CREDIT_AUTHORIZATION_TERMINAL
                // For the two entries below, a lookup by name such as
                // DeviceEnum.valueOf(input.name) would throw IllegalArgumentException. The
                // exhaustive table in fromApiv3 shows that DeviceEnum has no constants with these
                // local names, so only this table pairs them.
                WERMA_TERMINAL_SIGNAL_LIGHT -> DeviceEnum.WERMA_USB_SIGNALLIGHT
                WERMA_816_BEACON_LIGHT -> DeviceEnum.WERMA_816_BEACON_SIGNALLIGHT
            }

            override fun toApiv3Enum(input: Device): EnumWrapper<DeviceEnum> =
                with(EnumWrapper) { toApiv3(input).wrap() }
        }
    }

    /**
     * Mirrors PortEnum one to one, apart from the DAEMON spelling. fromApiv3 and toApiv3 must stay
     * exact inverses.
     */
    enum class Port : ToApiv3EnumConvertable<PortEnum> {
        /**
         * Like Device, these constants are stored by name through kotlinx.serialization. Renaming
         * one changes the stored form even though the API mapping would still compile.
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

        /**
         * PortEnum.valueOf(name) would throw IllegalArgumentException for these two because of the
         * DEAMON spelling on the API side, so any conversion has to go through the companion's
         * tables.
         */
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

        override fun toApiv3(): EnumWrapper<PortEnum> = Companion.toApiv3Enum(this)

        /**
         * All 31 constants are mapped in both directions. posNext and useFallback are not
         * consulted, because every API value has a local match.
         */
        companion object : Apiv3EnumConverter<Port, PortEnum>() {
            override fun fromApiv3(
                input: PortEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Port = when (input) {
                PortEnum.SYSTEMPRINTER_DEFAULT -> SYSTEMPRINTER_DEFAULT
                PortEnum.COM1 -> COM1
                PortEnum.COM2 -> COM2
                PortEnum.COM3 -> COM3
                PortEnum.COM4 -> COM4
                PortEnum.COM5 -> COM5
                PortEnum.COM6 -> COM6
                PortEnum.COM7 -> COM7
                PortEnum.USB_COM1 -> USB_COM1
                PortEnum.USB_COM2 -> USB_COM2
                PortEnum.USB_COM3 -> USB_COM3
                PortEnum.USB_COM4 -> USB_COM4
                PortEnum.USB_COM5 -> USB_COM5
                PortEnum.USB_COM6 -> USB_COM6
                PortEnum.USB_COM7 -> USB_COM7
                PortEnum.LPT1 -> LPT1
                PortEnum.LPT2 -> LPT2
                PortEnum.LPT3 -> LPT3
                PortEnum.USB_LPT1 -> USB_LPT1
                PortEnum.USB_LPT2 -> USB_LPT2
                PortEnum.NETWORK -> NETWORK
                PortEnum.COMMAND -> COMMAND
                // The API constants are spelled DEAMON and the local ones DAEMON. The two are
                // linked only through this table and its twin in toApiv3, never by name.
                PortEnum.CASHDRAWER_DEAMON_WINDOWS -> CASHDRAWER_DAEMON_WINDOWS
                PortEnum.CASHDRAWER_DEAMON_LINUX -> CASHDRAWER_DAEMON_LINUX
                PortEnum.USB_ACM1 -> USB_ACM1
                PortEnum.USB_ACM2 -> USB_ACM2
                PortEnum.USB_ACM3 -> USB_ACM3
                PortEnum.USB_ACM4 -> USB_ACM4
                PortEnum.USB_ACM5 -> USB_ACM5
                PortEnum.USB_ACM6 -> USB_ACM6
                PortEnum.USB_ACM7 -> USB_ACM7
            }

            // This is the reverse table. For example, USB_ACM3 goes out as PortEnum.USB_ACM3, and
            // CASHDRAWER_DAEMON_LINUX goes out as PortEnum.CASHDRAWER_DEAMON_LINUX.
            override fun toApiv3(input: Port): PortEnum = when (input) {
                SYSTEMPRINTER_DEFAULT -> PortEnum.SYSTEMPRINTER_DEFAULT
                COM1 -> PortEnum.COM1
                COM2 -> PortEnum.COM2
                COM3 -> PortEnum.COM3
                COM4 -> PortEnum.COM4
                COM5 -> PortEnum.COM5
                COM6 -> PortEnum.COM6
                COM7 -> PortEnum.COM7
                USB_COM1 -> PortEnum.USB_COM1
                USB_COM2 -> PortEnum.USB_COM2
                USB_COM3 -> PortEnum.USB_COM3
                USB_COM4 -> PortEnum.USB_COM4
                USB_COM5 -> PortEnum.USB_COM5
                USB_COM6 -> PortEnum.USB_COM6
                USB_COM7 -> PortEnum.USB_COM7
                LPT1 -> PortEnum.LPT1
                LPT2 -> PortEnum.LPT2
                LPT3 -> PortEnum.LPT3
                USB_LPT1 -> PortEnum.USB_LPT1
                USB_LPT2 -> PortEnum.USB_LPT2
                NETWORK -> PortEnum.NETWORK
                COMMAND -> PortEnum.COMMAND
                CASHDRAWER_DAEMON_WINDOWS -> PortEnum.CASHDRAWER_DEAMON_WINDOWS
                CASHDRAWER_DAEMON_LINUX -> PortEnum.CASHDRAWER_DEAMON_LINUX
                USB_ACM1 -> PortEnum.USB_ACM1
                USB_ACM2 -> PortEnum.USB_ACM2
                USB_ACM3 -> PortEnum.USB_ACM3
                USB_ACM4 -> PortEnum.USB_ACM4
                USB_ACM5 -> PortEnum.USB_ACM5
                USB_ACM6 -> PortEnum.USB_ACM6
                USB_ACM7 -> PortEnum.USB_ACM7
            }

            // Backs the instance toApiv3, so a Port in the data class becomes a wrapped PortEnum
            // in the API model.
            override fun toApiv3Enum(input: Port): EnumWrapper<PortEnum> =
                with(EnumWrapper) { toApiv3(input).wrap() }
        }
    }
}
