package net.selsania.korona.pos.next.posClient.translations

import net.selsania.korona.pos.next.posClient.views.posView.settings.SettingsCategory

/**
 * Each language is one implementation of this interface, so a member added here must be supplied
 * by every implementation before it compiles.
 */
interface Translations {
    val applicationName: String

    val koronaStudioAccountId: String
    val koronaStudioApiUser: String
    val koronaStudioApiPassword: String

    val selectPosProfile: String

    val establishingConnection: String

    val cancel: String
    val confirm: String

    val error: String
    val warning: String

    val search: String
    val filter: String

    val products: String
    val total: String

    val pay: String
    val verification: String

    val finish: String

    val amount: String

    val cash: String
    val qrCode: String

    val toPay: String

    val customer: String
    val assortment: String
    val codes: String

    val book: String

    val syncMasterData: String
    val receipt: String

    val login: String
    val pin: String
    val cashierLogin: String
    val logoutCashier: String

    val posProfile: String
    val remove: String
    val edit: String

    val currentConfigurationFromKoronaStudio: String
    val setupKoronaPosNext: String
    val welcomeToKoronaPosNext: String
    val startSetup: String

    val enterKoronaStudioCredentials: String
    val more: String

    val enterKoronaStudioBaseUrl: String
    val next: String

    val back: String

    val findServer: String
    val connect: String
    val connecting: String

    val noPosServerFound: String
    /**
     * Error texts are grouped in their own type, so an implementation supplies a whole
     * ErrorMessages instance rather than separate strings.
     */
    val errorMessages: ErrorMessages
    val clear: String
    val unknownError: String
    val couplingPendingMessage: String
    val creditCardTerminalMessage: String
    val notImplemented: String
    val cashierLock: String
    val voucherCreate: String
    val voucherTopUp: String
    val voucherRedeem: String

    val category: String
    val additionalInfo: String
    val manualDiscountAbsolute: String
    val manualDiscountRelative: String

    val functions: String
    val settings: String
    val performingTerminalEndOfDay: String
    val paymentTerminalMessage: String
    val terminalEndOfDay: String
    val refreshMasterData: String
    val customerDisplay: String

    val discount: String
    val cashierRequired: String

    /**
     * This is a function rather than a plain string, so each implementation must give a text for
     * both the true and the false state.
     */
    val automaticPrinting: (Boolean) -> String
    val printer: String
    val noPosProfileConfiguration: String
    val noCustomerDisplayConfiguration: String

    /**
     * This follows the same two-state pattern as automaticPrinting, so both branches need wording
     * in every language.
     */
    val customerDisplayStatus: (Boolean) -> String

    /**
     * The result is nullable, so callers must handle a key code that maps to no character. Both
     * arguments take part in the lookup, so the same code can give different characters depending
     * on the flag.
     */
    val keyByNativeKeyCode: (Int, Boolean) -> Char?
    val noPosProfileSelected: String
    val posProfiles: String
    /**
     * The message is built at call time around the passed string, so each language decides where
     * that value sits in the sentence.
     */
    val posProfileChangedTo: (String) -> String
    val name: String
    val number: String
    val bookedTransactions: String
    /**
     * One label per SettingsCategory value. A new category needs a matching branch in every
     * implementation, or it will show no proper label.
     */
    val settingsCategory: (SettingsCategory) -> String
    val requiresSerialNumber: String
    val cashDrawer: String
    val unredeemedCoupons: String
    val externalCoupon: String
    val externalCouponNumber: String
    val reverse: String
    val cancelReceipt: String

    val printTestPage: String
    val returnItem: String
    val manualDiscount: String
    val removeDiscount: String
    val signature: String
    val barcodeReader: String
    val clientVersion: String
    val serverVersion: String
    val currentLanguage: String
    val resetPos: String
    val confirmResetPos: String

    val actionCompletedSuccessfully: String
    val actions: String
    val active: String
    val answer: String
    val applicationPort: String
    val cashDrawerOpen: String
    val cashDrawerOpenPleaseClose: String
    val cashier: String
    val close: String
    val comment: String
    val company: String
    val connectByScanningQrCode: String
    val connectedDevises: String
    val creationTime: String
    /**
     * Currency separator and symbol are looked up per language, so code that formats amounts
     * should read them from here rather than using fixed characters.
     */
    val currencyDivider: String
    val currencySymbol: String
    val currentLanguageTag: String
    val customerGroupShort: String
    val customerOrders: String
    val customers: String
    val dark: String
    val date: String
    val defaultDevice: String
    val editNote: String
    val english: String
    val followInstructionsPayment: String
    val fullScreen: String
    val german: String
    val gettingStarted: String
    val hidePassword: String
    val image: String
    val input: String
    val kiosk: String
    val language: String
    val less: String
    val light: String
    val local: String
    val lock: String
    val lossPrevention: String
    val masterDataUpdateStarted: String
    val mobileBarcodeReader: String
    val no: String
    val noButtonConfiguration: String
    val noConnectedDevises: String
    val noConnection: String
    val numbers: String
    val ok: String
    val online: String
    val organizationalUnit: String
    val organizationalUnitShort: String
    val parkReceipt: String
    val parkedTransactions: String
    val password: String
    val paymentTerminal: String
    val paymentTerminalError: String
    val phone: String
    val pickupTime: String
    val pleaseBookFirstProduct: String
    val pointOfSale: String
    val posSerialNumber: String
    val posServer: String
    val posServerIpAddress: String
    val print: String
    val printGiftReceipt: String
    val printReceiptCopy: String
    val producerFailure: String
    val product: String
    val readyForPickup: String
    val requiresAmount: String
    val reverseDialogMessage: String
    val reverseDialogTitle: String
    val reverseOrVoid: String
    val save: String
    val scanCode: String
    val screen: String
    val select: String
    val selectBirthday: String
    val serialNumber: String
    val server: String
    val showLess: String
    val showMore: String
    val showPassword: String
    val signalLight: String
    val statusCode: String
    val theme: String
    val thisFunctionIsNotImplemented: String
    val thisOrganizationalUnit: String
    val thisPos: String
    val to: String
    val value: String
    val void: String
    val voucherDefinitionNumber: String
    val voucherNumber: String
    val window: String
    val windowFullscreen: String
    val yes: String
}
