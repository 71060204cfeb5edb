/*
 * Turns a backend device configuration record into the app's typed device configuration message
 * for one POS. The matching Pos is looked up through the object cache or the master data database,
 * and its variable values fill in any command, port parameter or device parameter that the record
 * only names by variable. The backend device enum picks both the message subclass (printer,
 * display, cashier lock, payment terminal and so on) and that subclass's driver. Baud rate and
 * port are translated by the two enum mapping functions further down, and every subclass gets the
 * same six shared arguments after its driver.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.DeviceConfiguration as BcsDeviceConfiguration
import cloud.apiv3.model.Pos
import cloud.apiv3.store.dao.PosDao

import java.util.UUID

import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.DeviceConfiguration
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashDrawer
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashierLock
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCreditAuthorizationTerminal
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCustomerDisplay
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationLossPrevention
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationMobileBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationPrinter
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationSignalLight

/**
 * Builds the message for the POS identified by posId, or returns null when the record's device or
 * its knownValue is null. The POS is looked up before the device is checked, so even a record
 * without a device may cause a database query.
 */
fun BcsDeviceConfiguration.toDeviceProfileConfiguration(posId: UUID): DeviceConfiguration? {
    // The cache registry and the master data database used below both come from this one shared
    // object, so every call reads the same cache.
    val posNext = Bootstrap.posNext
    // look up the POS in the object cache first, otherwise load it from the master data database and cache it
    val pos = posNext.whenContains(Pos::class) {
        // If no Pos cache is registered, the lookup falls through to the database.
        val cached = if (posNext.objectsToCache.containsKey(Pos::class)) {
            // The as? cast yields null for an entry that is not a Pos, and that sends the lookup
            // on to the database just like a cache miss.
            posNext.objectsToCache[Pos::class]?.getOrNull(posId) as? Pos
        } else {
            null
        }
        // A loaded Pos is stored under posId so the next call for the same POS comes from the
        // cache; a null result is not stored, so a POS missing from the database is queried again
        // on every call.
        cached ?: PosDao.getById(posId, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(Pos::class)) {
                // The cache is fetched again and checked for null, since containsKey alone does
                // not make the indexed value non-null.
                val storedCache = posNext.objectsToCache[Pos::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(posId, computed)
                }
            }
        }
    }

    // The device constant drives the branch choice below, and the values computed before the when
    // are shared by every branch.
    return this.device?.knownValue?.let { device ->
        val isDefault = this.defaultDevice ?: false
        // A missing baud rate becomes NONE, and the result is wrapped the same way as the drivers.
        val baudRate = (this.baudRate?.knownValue?.toBaudRate() ?: DeviceConfiguration.BaudRate.NONE).wrap()
        // Resolution order: a literal initCommand wins; otherwise the POS value whose variable id
        // equals initCommandVariable's id is used; otherwise the empty string. Example:
        // initCommand null and a variable with id V, where the POS holds value "abc" for V, gives
        // "abc". If the POS was not found or holds no value for V, the result is "".
        val initCommand = this.initCommand
            ?: (this.initCommandVariable?.let { variable ->
                pos?.deviceConfigurationVariableValues?.firstOrNull { it.deviceConfigurationVariable?.id == variable.id }?.value
            } ?: "")
        // A missing port falls back to SYSTEMPRINTER_DEFAULT rather than to a null port.
        val port = (this.port?.knownValue?.toPort() ?: DeviceConfiguration.Port.SYSTEMPRINTER_DEFAULT).wrap()
        // Same three-step resolution as initCommand: literal portParameter, then the POS value for
        // portParameterVariable, then "".
        val portParameter = this.portParameter
            ?: (this.portParameterVariable?.let { variable ->
                pos?.deviceConfigurationVariableValues?.firstOrNull { it.deviceConfigurationVariable?.id == variable.id }?.value
            } ?: "")
        // Keys come from parameterKey, with null becoming "". Each value is parameterValue if set,
        // else the POS value for the parameter's variable, else "". associateBy keeps the last
        // entry for a repeated key: two parameters keyed "k" with values "1" then "2" give {k=2}.
        // A null parameter list gives an empty map.
        val deviceParameters = this.deviceParameters?.associateBy(
            {it.parameterKey ?: ""},
            { it.parameterValue ?: it.variable?.let { variable -> pos?.deviceConfigurationVariableValues?.firstOrNull { it.deviceConfigurationVariable?.id == variable.id }?.value} ?: "" }
        ) ?: emptyMap()
        // This when is the lambda's value, so the compiler requires it to cover every DeviceEnum
        // constant. A new backend constant therefore has to be added to one of these groups, and
        // to the inner mapping of that group, before this compiles.
        when (device) {
            // Printer constants become DeviceConfigurationPrinter. The inner when repeats the
            // device check because it cannot see the outer narrowing. Its else is a non-local
            // return, so it would end toDeviceProfileConfiguration with null, not just this
            // branch.
            BcsDeviceConfiguration.DeviceEnum.ESC_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.WINCOR_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.EPSON_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.BOCA_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.ZEBRA_TTP_2000_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.ZEBRA_LP_2824_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.EPSON_TM_L90_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.ZEBRA_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.AURES_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.HP_PRINTER,
            BcsDeviceConfiguration.DeviceEnum.TEXT_PRINTER ->
                when (device) {
                    // Each printer constant maps one to one onto a printer driver; for example
                    // ESC_PRINTER becomes Driver.ESC, which is wrapped and passed as the first
                    // constructor argument.
                    BcsDeviceConfiguration.DeviceEnum.ESC_PRINTER -> DeviceConfigurationPrinter.Driver.ESC
                    BcsDeviceConfiguration.DeviceEnum.WINCOR_PRINTER -> DeviceConfigurationPrinter.Driver.WINCOR
                    BcsDeviceConfiguration.DeviceEnum.EPSON_PRINTER -> DeviceConfigurationPrinter.Driver.EPSON
                    BcsDeviceConfiguration.DeviceEnum.BOCA_PRINTER -> DeviceConfigurationPrinter.Driver.BOCA
                    BcsDeviceConfiguration.DeviceEnum.ZEBRA_TTP_2000_PRINTER -> DeviceConfigurationPrinter.Driver.ZEBRA_TTP_2000
                    BcsDeviceConfiguration.DeviceEnum.ZEBRA_LP_2824_PRINTER -> DeviceConfigurationPrinter.Driver.ZEBRA_LP_2824
                    BcsDeviceConfiguration.DeviceEnum.EPSON_TM_L90_PRINTER -> DeviceConfigurationPrinter.Driver.EPSON_TM_L90
                    BcsDeviceConfiguration.DeviceEnum.ZEBRA_PRINTER -> DeviceConfigurationPrinter.Driver.ZEBRA
                    BcsDeviceConfiguration.DeviceEnum.AURES_PRINTER -> DeviceConfigurationPrinter.Driver.AURES
                    BcsDeviceConfiguration.DeviceEnum.HP_PRINTER -> DeviceConfigurationPrinter.Driver.HP
                    BcsDeviceConfiguration.DeviceEnum.TEXT_PRINTER -> DeviceConfigurationPrinter.Driver.TEXT
                    else -> return null
                }
                    .wrap()
                    .let { driver ->
                    DeviceConfigurationPrinter(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters,
                    )
                }
            // Only one backend constant leads here, so the barcode reader driver is always KORONA.
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_BARCODE_READER ->
                DeviceConfigurationBarcodeReader.Driver.KORONA
                    .wrap()
                    .let { driver ->
                    DeviceConfigurationBarcodeReader(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters
                    )
                }
            // Display constants become DeviceConfigurationCustomerDisplay. The backend names end
            // in _DISPLAY or _CUSTOMER_DISPLAY, but the driver names drop both suffixes.
            BcsDeviceConfiguration.DeviceEnum.DSP800_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.ESC_CUSTOMER_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.SOVATO_CUSTOMER_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.BA63_CUSTOMER_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.TOSHIBA_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.JARLTECH_CUSTOMER_DISPLAY,
            BcsDeviceConfiguration.DeviceEnum.CD7220_DISPLAY ->
                when (device) {
                    // One display driver per constant; for example DSP800_DISPLAY gives
                    // Driver.DSP800.
                    BcsDeviceConfiguration.DeviceEnum.DSP800_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.DSP800
                    BcsDeviceConfiguration.DeviceEnum.ESC_CUSTOMER_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.ESC
                    BcsDeviceConfiguration.DeviceEnum.SOVATO_CUSTOMER_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.SOVATO
                    BcsDeviceConfiguration.DeviceEnum.BA63_CUSTOMER_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.BA63
                    BcsDeviceConfiguration.DeviceEnum.TOSHIBA_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.TOSHIBA
                    BcsDeviceConfiguration.DeviceEnum.JARLTECH_CUSTOMER_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.JARLTECH
                    BcsDeviceConfiguration.DeviceEnum.CD7220_DISPLAY -> DeviceConfigurationCustomerDisplay.Driver.CD7220
                    else -> return null
                }.wrap().let { driver ->
                    DeviceConfigurationCustomerDisplay(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters
                    )
                }
            // Key lock constants are turned into the cashier lock message type, not into a
            // separate key lock type.
            BcsDeviceConfiguration.DeviceEnum.WINCOR_KEY_LOCK,
            BcsDeviceConfiguration.DeviceEnum.JB1300_KEY_LOCK,
            BcsDeviceConfiguration.DeviceEnum.ADDIMAT_KEY_LOCK,
            BcsDeviceConfiguration.DeviceEnum.TOSHIBA_KEY_LOCK,
            BcsDeviceConfiguration.DeviceEnum.MAXIM_INTEGRATED_KEY_LOCK ->
                when (device) {
                    // The _KEY_LOCK suffix is dropped; for example JB1300_KEY_LOCK gives
                    // Driver.JB1300.
                    BcsDeviceConfiguration.DeviceEnum.WINCOR_KEY_LOCK -> DeviceConfigurationCashierLock.Driver.WINCOR
                    BcsDeviceConfiguration.DeviceEnum.JB1300_KEY_LOCK -> DeviceConfigurationCashierLock.Driver.JB1300
                    BcsDeviceConfiguration.DeviceEnum.ADDIMAT_KEY_LOCK -> DeviceConfigurationCashierLock.Driver.ADDIMAT
                    BcsDeviceConfiguration.DeviceEnum.TOSHIBA_KEY_LOCK -> DeviceConfigurationCashierLock.Driver.TOSHIBA
                    BcsDeviceConfiguration.DeviceEnum.MAXIM_INTEGRATED_KEY_LOCK -> DeviceConfigurationCashierLock.Driver.MAXIM_INTEGRATED
                    else -> return null
                }.wrap().let { driver ->
                DeviceConfigurationCashierLock(
                    driver,
                    isDefault,
                    baudRate,
                    initCommand,
                    port,
                    portParameter,
                    deviceParameters
                )
            }
            // The single mobile scanner constant always gets the SCANPAL2 driver.
            BcsDeviceConfiguration.DeviceEnum.SCANPAL2_BARCODE_SCANNER ->
                DeviceConfigurationMobileBarcodeReader.Driver.SCANPAL2
                    .wrap()
                    .let { driver ->
                        DeviceConfigurationMobileBarcodeReader(
                            driver,
                            isDefault,
                            baudRate,
                            initCommand,
                            port,
                            portParameter,
                            deviceParameters
                        )
                    }
            // Fourteen payment terminal constants share this branch and all build
            // DeviceConfigurationCreditAuthorizationTerminal.
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.ADYEN_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.SQUARE_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.CCV_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.DATACAP_CREDIT_AUTHORIZATION_TERMINAL,
            BcsDeviceConfiguration.DeviceEnum.VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL ->
                when (device) {
                    // The DEFAULT_ prefix and the _CREDIT_AUTHORIZATION_TERMINAL suffix are
                    // dropped; for example DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL gives
                    // Driver.ZVT.
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.ZVT
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_PAX_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.PAX
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_SIX_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.SIX
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_VERIFONE_POINT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.VERIFONE_POINT
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_PAYWORKS_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.PAYWORKS
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_GENIUS_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.GENIUS
                    BcsDeviceConfiguration.DeviceEnum.DEFAULT_ECONDUIT_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.ECONDUIT
                    // These constants have no DEFAULT_ prefix in the backend, so only the suffix
                    // is dropped.
                    BcsDeviceConfiguration.DeviceEnum.ADYEN_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.ADYEN
                    BcsDeviceConfiguration.DeviceEnum.DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.DEJAVOO
                    BcsDeviceConfiguration.DeviceEnum.BLOCKCHYP_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.BLOCKCHYP
                    BcsDeviceConfiguration.DeviceEnum.SQUARE_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.SQUARE
                    BcsDeviceConfiguration.DeviceEnum.CCV_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.CCV
                    BcsDeviceConfiguration.DeviceEnum.DATACAP_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.DATACAP
                    BcsDeviceConfiguration.DeviceEnum.VIVA_WALLET_CREDIT_AUTHORIZATION_TERMINAL -> DeviceConfigurationCreditAuthorizationTerminal.Driver.VIVA_WALLET
                    else -> return null
                }.wrap().let { driver ->
                DeviceConfigurationCreditAuthorizationTerminal(
                    driver,
                    isDefault,
                    baudRate,
                    initCommand,
                    port,
                    portParameter,
                    deviceParameters
                )
            }
            // Both drawer constants build DeviceConfigurationCashDrawer, and they differ only in
            // the driver passed.
            BcsDeviceConfiguration.DeviceEnum.ESC_DRAWER,
            BcsDeviceConfiguration.DeviceEnum.KORONA_CASH_DRAWER ->
                when (device) {
                    // ESC_DRAWER gives the ESC driver, and KORONA_CASH_DRAWER gives the KORONA
                    // driver.
                    BcsDeviceConfiguration.DeviceEnum.ESC_DRAWER -> DeviceConfigurationCashDrawer.Driver.ESC
                    BcsDeviceConfiguration.DeviceEnum.KORONA_CASH_DRAWER -> DeviceConfigurationCashDrawer.Driver.KORONA
                    else -> return null
                }
                    .wrap()
                    .let { driver ->
                    DeviceConfigurationCashDrawer(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters
                    )
                }
            // The single loss prevention constant always gets the CHECKLENS driver.
            BcsDeviceConfiguration.DeviceEnum.CHECKLENS_LOSS_PREVENTION ->
                DeviceConfigurationLossPrevention.Driver.CHECKLENS
                    .wrap()
                    .let { driver ->
                    DeviceConfigurationLossPrevention(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters
                    )
                }
            // Both signal light constants build DeviceConfigurationSignalLight.
            BcsDeviceConfiguration.DeviceEnum.WERMA_USB_SIGNALLIGHT,
            BcsDeviceConfiguration.DeviceEnum.WERMA_816_BEACON_SIGNALLIGHT ->
                when (device) {
                    // The driver name does not follow the backend name here: WERMA_USB_SIGNALLIGHT
                    // becomes WERMA_USB_TERMINAL.
                    BcsDeviceConfiguration.DeviceEnum.WERMA_USB_SIGNALLIGHT -> DeviceConfigurationSignalLight.Driver.WERMA_USB_TERMINAL
                    BcsDeviceConfiguration.DeviceEnum.WERMA_816_BEACON_SIGNALLIGHT -> DeviceConfigurationSignalLight.Driver.WERMA_816_BEACON
                    else -> return null
                }
                    .wrap()
                    .let { driver ->
                    DeviceConfigurationSignalLight(
                        driver,
                        isDefault,
                        baudRate,
                        initCommand,
                        port,
                        portParameter,
                        deviceParameters
                    )
                }
        }
    }
}

/**
 * Used for the baud rate above. It pairs each backend constant with the app constant of the same
 * name, and the exhaustive when makes a new backend constant a compile error until it is paired.
 */
fun BcsDeviceConfiguration.BaudRateEnum.toBaudRate() =
    when (this) {
        BcsDeviceConfiguration.BaudRateEnum.LINUX_9600 -> DeviceConfiguration.BaudRate.LINUX_9600
        BcsDeviceConfiguration.BaudRateEnum.LINUX_19200 -> DeviceConfiguration.BaudRate.LINUX_19200
        BcsDeviceConfiguration.BaudRateEnum.WIN_9600 -> DeviceConfiguration.BaudRate.WIN_9600
        BcsDeviceConfiguration.BaudRateEnum.WIN_19200 -> DeviceConfiguration.BaudRate.WIN_19200
        // A backend NONE maps to the same NONE that toDeviceProfileConfiguration uses when the
        // record has no baud rate, so the two cases reach the device identically.
        BcsDeviceConfiguration.BaudRateEnum.NONE -> DeviceConfiguration.BaudRate.NONE
    }

/**
 * Used for the port above. It pairs constants one to one, and the exhaustive when forces every
 * backend port to be handled.
 */
fun BcsDeviceConfiguration.PortEnum.toPort() =
    when (this) {
        BcsDeviceConfiguration.PortEnum.SYSTEMPRINTER_DEFAULT -> DeviceConfiguration.Port.SYSTEMPRINTER_DEFAULT
        BcsDeviceConfiguration.PortEnum.COM1 -> DeviceConfiguration.Port.COM1
        BcsDeviceConfiguration.PortEnum.COM2 -> DeviceConfiguration.Port.COM2
        BcsDeviceConfiguration.PortEnum.COM3 -> DeviceConfiguration.Port.COM3
        BcsDeviceConfiguration.PortEnum.COM4 -> DeviceConfiguration.Port.COM4
        BcsDeviceConfiguration.PortEnum.COM5 -> DeviceConfiguration.Port.COM5
        BcsDeviceConfiguration.PortEnum.COM6 -> DeviceConfiguration.Port.COM6
        BcsDeviceConfiguration.PortEnum.COM7 -> DeviceConfiguration.Port.COM7
        BcsDeviceConfiguration.PortEnum.USB_COM1 -> DeviceConfiguration.Port.USB_COM1
        BcsDeviceConfiguration.PortEnum.USB_COM2 -> DeviceConfiguration.Port.USB_COM2
        BcsDeviceConfiguration.PortEnum.USB_COM3 -> DeviceConfiguration.Port.USB_COM3
        BcsDeviceConfiguration.PortEnum.USB_COM4 -> DeviceConfiguration.Port.USB_COM4
        BcsDeviceConfiguration.PortEnum.USB_COM5 -> DeviceConfiguration.Port.USB_COM5
        BcsDeviceConfiguration.PortEnum.USB_COM6 -> DeviceConfiguration.Port.USB_COM6
        BcsDeviceConfiguration.PortEnum.USB_COM7 -> DeviceConfiguration.Port.USB_COM7
        BcsDeviceConfiguration.PortEnum.LPT1 -> DeviceConfiguration.Port.LPT1
        BcsDeviceConfiguration.PortEnum.LPT2 -> DeviceConfiguration.Port.LPT2
        BcsDeviceConfiguration.PortEnum.LPT3 -> DeviceConfiguration.Port.LPT3
        BcsDeviceConfiguration.PortEnum.USB_LPT1 -> DeviceConfiguration.Port.USB_LPT1
        BcsDeviceConfiguration.PortEnum.USB_LPT2 -> DeviceConfiguration.Port.USB_LPT2
        BcsDeviceConfiguration.PortEnum.NETWORK -> DeviceConfiguration.Port.NETWORK
        BcsDeviceConfiguration.PortEnum.COMMAND -> DeviceConfiguration.Port.COMMAND
        // The source and target constant names are spelled differently here, so these two pairings
        // cannot be found by matching names.
        BcsDeviceConfiguration.PortEnum.CASHDRAWER_DEAMON_WINDOWS -> DeviceConfiguration.Port.CASHDRAWER_DAEMON_WINDOWS
        BcsDeviceConfiguration.PortEnum.CASHDRAWER_DEAMON_LINUX -> DeviceConfiguration.Port.CASHDRAWER_DAEMON_LINUX
        // The USB_ACM ports map straight across by number, one to seven.
        BcsDeviceConfiguration.PortEnum.USB_ACM1 -> DeviceConfiguration.Port.USB_ACM1
        BcsDeviceConfiguration.PortEnum.USB_ACM2 -> DeviceConfiguration.Port.USB_ACM2
        BcsDeviceConfiguration.PortEnum.USB_ACM3 -> DeviceConfiguration.Port.USB_ACM3
        BcsDeviceConfiguration.PortEnum.USB_ACM4 -> DeviceConfiguration.Port.USB_ACM4
        BcsDeviceConfiguration.PortEnum.USB_ACM5 -> DeviceConfiguration.Port.USB_ACM5
        BcsDeviceConfiguration.PortEnum.USB_ACM6 -> DeviceConfiguration.Port.USB_ACM6
        BcsDeviceConfiguration.PortEnum.USB_ACM7 -> DeviceConfiguration.Port.USB_ACM7
    }
