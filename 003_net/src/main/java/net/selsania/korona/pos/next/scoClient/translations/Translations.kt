package net.selsania.korona.pos.next.scoClient.translations

import net.selsania.korona.pos.next.scoClient.views.settings.SettingsCategory

/**
 * One implementation per display language. Every member is abstract, so each language must supply
 * all of them; adding a member here breaks every implementation until it is filled in. Most
 * members are fixed strings, but a few are functions, because their text depends on runtime values
 * passed in by the caller.
 */
interface Translations {
    /**
     * Maps a platform key code and a flag to a character, so keyboard input can follow the
     * language's layout. It returns a non-null Char, so an implementation must produce some
     * character for any key code it is given.
     */
    val keyByNativeKeyCode: (Int, Boolean) -> Char
    val language: String
    val amount: String
    val value: String
    val login: String
    val applicationName: String
    val actions: String
    val attendantLogin: String
    val attendantLoginMessage: String
    val koronaStudioApiUser: String
    val notImplemented: String
    val password: String
    val showPassword: String
    val hidePassword: String
    val logoutCashier: String
    val cashier: String
    val customer: String
    val customers: String
    val pleaseEnterScoTemplateUrl: String
    val thisFunctionIsNotImplemented: String
    val scoTemplateDownloadUrlNotValid: String
    val scoTemplateNowUsingDefault: String
    val scoTemplateNowUsingLocal: String
    val scoTemplateResetToDefault: String
    val scoTemplateUseLocal: String
    val scoTemplateDownloadUrl: String
    val scoTemplateUpdateSuccess: String
    val scoTemplateUpdateError: String
    val thisOrganizationalUnit: String
    val organizationalUnit: String
    val thisPos: String
    val scanCode: String
    val search: String
    val products: String
    val removeDiscount: String
    val reverseOrVoid: String
    val customerDisplay: String
    val cashDrawer: String
    val qrCode: String
    val zipArchive: String
    val currentConfigurationFromKoronaStudio: String
    val cashDrawerOpen: String
    val cashDrawerOpenPleaseClose: String
    val addTemplate: String
    val remove: String
    val removeTemplate: String
    val close: String
    val cancel: String
    val noButtonConfiguration: String
    val ok: String
    val deny: String
    val image: String
    val pickupTime: String
    val readyForPickup: String
    val comment: String
    val cashierRequired: String
    val confirm: String
    val connect: String
    val additionalInfo: String
    val addTemplateFailed: String
    val total: String
    val itemSerialNumber: String
    val clientVersion: String
    val noConnection: String
    val serverVersion: String
    val refreshMasterData: String
    val statusCode: String
    val currencySymbol: String
    val currencyDivider: String
    val lock: String
    val cashierLock: String
    val cashierLogin: String
    val select: String
    val onlineTemplate: String
    val localTemplate: String
    val embeddedTemplate: String
    val gettingStarted: String
    val connecting: String
    val printGiftReceipt: String
    val date: String
    val paymentTerminal: String
    val paymentTerminalError: String
    val terminalEndOfDay: String
    val unknownError: String
    val endOfDay: String
    val printTestPage: String
    val print: String
    val posServer: String
    val applicationPort: String
    val koronaStudioApiPassword: String
    val theme: String
    val window: String
    val resetPos: String
    val edit: String
    val name: String
    val noCustomerDisplayConfiguration: String
    val warning: String
    val startSetup: String
    val pleaseBookFirstProduct: String
    val settings: String
    val category: String
    val more: String
    val less: String
    val manualDiscount: String
    val cancelReceipt: String
    val manualDiscountAbsolute: String
    val manualDiscountRelative: String
    val to: String
    val customerGroupShort: String
    val organizationalUnitShort: String
    val phone: String
    val assortment: String
    val barcodeReader: String
    val mobileBarcodeReader: String
    val no: String
    val yes: String
    val accountTransactionSerialNumber: String
    val actionCompletedSuccessfully: String
    val addLocalTemplate: String
    val answer: String
    /**
     * The text depends on the flag, so an implementation must return a string for both true and
     * false.
     */
    val automaticPrinting: (Boolean) -> String
    val back: String
    val book: String
    val bookedTransactions: String
    val cash: String
    val clear: String
    val codes: String
    val company: String
    val confirmRemoveSelectedTemplate: String
    val confirmReplaceCurrentLocalTemplate: String
    val confirmReplaceCurrentOnlineTemplate: String
    val confirmResetPos: String
    val connectByScanningQrCode: String
    val connectedDevises: String
    val couplingPendingMessage: String
    val creationTime: String
    val creditAuthorizationTerminalMessage: String
    val creditCardTerminalMessage: String
    val currentLanguage: String
    val currentLanguageTag: String
    /**
     * Same rule as automaticPrinting: both flag values need text.
     */
    val customerDisplayStatus: (Boolean) -> String
    val customerOrders: String
    val dark: String
    /**
     * Takes two strings and returns the whole message, so each language decides where the two
     * values appear and in what order.
     */
    val dateOfBirthMessage: (String, String) -> String
    val defaultDevice: String
    val editNote: String
    val endOfDayFailed: String
    val endOfDayStarted: String
    val endOfDaySuccess: String
    val english: String
    val enterKoronaStudioBaseUrl: String
    val enterKoronaStudioCredentials: String
    val error: String
    /**
     * Error texts are grouped in their own type rather than listed here, so a language
     * implementation must also provide an ErrorMessages instance.
     */
    val errorMessages: ErrorMessages
    val establishingConnection: String
    val externalCoupon: String
    val externalCouponNumber: String
    val filter: String
    val finish: String
    val findServer: String
    val followInstructionsPayment: String
    val fullScreen: String
    val functions: String
    val german: String
    val input: String
    val itemPrice: String
    val kiosk: String
    val koronaStudioAccountId: String
    val light: String
    val local: String
    val lossPrevention: String
    val masterDataSync: String
    val masterDataSyncFailure: String
    val masterDataSyncStarted: String
    val masterDataSyncSuccess: String
    val masterDataUpdateStarted: String
    val next: String
    val noConnectedDevises: String
    val noPosProfileConfiguration: String
    val noPosProfileSelected: String
    val noPosServerFound: String
    val number: String
    val numbers: String
    val online: String
    val parkReceipt: String
    val parkedTransactions: String
    val pay: String
    val paymentTerminalMessage: String
    val performingTerminalEndOfDay: String
    val pin: String
    val pointOfSale: String
    /**
     * Builds the full sentence around the passed string, so the language can place that value
     * anywhere in the sentence.
     */
    val posProfileChangedTo: (String) -> String
    val posProfile: String
    val posProfiles: String
    val posSerialNumber: String
    val posServerIpAddress: String
    val printReceiptCopy: String
    val printer: String
    val printingTestPage: String
    val producerFailure: String
    val server: String
    val rebootDialogConfirm: String
    val rebootDialogMessage: String
    val rebootDialogTitle: String
    val receipt: String
    val receiptArchive: String
    val receiptCanceled: String
    val replace: String
    val requiresAmount: String
    val requiresSerialNumber: String
    val returnItem: String
    val returnToSco: String
    val reverse: String
    val reverseDialogMessage: String
    val reverseDialogTitle: String
    val screen: String
    val selectBirthday: String
    val selectPosProfile: String
    val serialNumber: String
    /**
     * Must return a label for any SettingsCategory it receives. A new category value needs text in
     * every language.
     */
    val settingsCategory: (SettingsCategory) -> String
    val setupKoronaPosNext: String
    val showLess: String
    val showMore: String
    val signalLight: String
    val signature: String
    val standard: String
    val syncMasterData: String
    val templateAddedSuccessfully: String
    val templateRemoved: String
    val templateUpdateFailed: String
    val templateUpdatedSuccessfully: String
    val templates: String
    val toPay: String
    val unredeemedCoupons: String
    val update: String
    val verification: String
    val verificationTypeAnswer: String
    val verificationTypeCheck: String
    val verificationTypeDateOfBirth: String
    val verificationTypeOk: String
    val void: String
    val voucherCreate: String
    val voucherDefinitionNumber: String
    val voucherNumber: String
    val voucherRedeem: String
    val voucherTopUp: String
    val welcomeToKoronaPosNext: String
    val windowFullscreen: String
    val discount: String
}
