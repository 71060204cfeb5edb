/*
 * Collects every user-facing text of the POS client behind one interface and gives two complete
 * implementations, a German and an English one, as top-level values. Callers hold a Translations
 * reference and read its properties. Most properties are fixed strings, while a few are functions
 * that build text from a flag, a profile name or a settings category, or turn a native key code
 * into a character. Error texts sit together in an ErrorMessages value. Its server-message and
 * auth-failure entries, like the key-code mapping, forward to per-language functions from the
 * shared translations package. Neither object has mutable state, so each is built once when this
 * file's top-level values are initialized and reads need no setup.
 */
package net.selsania.korona.pos.next.posClient.translations

import net.selsania.korona.pos.next.posClient.views.posView.settings.SettingsCategory
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsAuthResponseFailedCause
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsKeyByNativeKeyCode
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsServerMessageKey
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsAuthResponseFailedCause
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsKeyByNativeKeyCode
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsServerMessageKey

/**
 * Every member is an abstract read-only property, so each implementation must override all of them
 * or it will not compile. Adding a member here therefore means adding it to both deTranslations
 * and enTranslations below. Members typed as functions hold text that depends on an argument;
 * everything else is a fixed string.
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
     * Error texts are grouped in a separate ErrorMessages value rather than as flat members. Each
     * language object builds exactly one instance, so the grouping is fixed for the lifetime of
     * that object.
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
     * Builds one of two fixed sentences from the enabled flag rather than formatting a value. In
     * English, true yields "Automatic printing activated" and false yields "Automatic printing
     * deactivated".
     */
    val automaticPrinting: (Boolean) -> String
    val printer: String
    val noPosProfileConfiguration: String
    val noCustomerDisplayConfiguration: String

    /**
     * Maps a connected flag to one of two sentences. In the German object, true gives
     * "Kundendisplay verbunden" and false gives "Kundendisplay getrennt".
     */
    val customerDisplayStatus: (Boolean) -> String

    /**
     * Takes a native key code and a capitalize flag and returns the character for that key, or
     * null. Both implementations pass the arguments unchanged to a shared per-language function,
     * so any key code that function does not map comes back as null, and callers must handle that
     * case.
     */
    val keyByNativeKeyCode: (Int, Boolean) -> Char?
    val noPosProfileSelected: String
    val posProfiles: String
    /**
     * Puts the given profile name at the end of a fixed sentence, with no quoting or trimming. For
     * example, "Main" becomes "Pos profile changed to Main" in English.
     */
    val posProfileChangedTo: (String) -> String
    val name: String
    val number: String
    val bookedTransactions: String
    /**
     * Returns the display label for a settings category. Both implementations use an exhaustive
     * when over the enum, so each one must handle every category constant.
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
    val printingTestPage: String
    val returnItem: String
    val manualDiscount: String
    val removeDiscount: String
    val signature: String
    val barcodeReader: String
    val clientVersion: String
    val serverVersion: String
    /**
     * Holds the display name of the object's own language, taken from its german or english
     * member, while currentLanguageTag holds the short tag.
     */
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
     * Paired with currencySymbol per language: the German object gives "," and "€", and the
     * English one gives "." and "$".
     */
    val currencyDivider: String
    val currencySymbol: String
    /**
     * A short language tag, "de" or "en" in the two objects. It is distinct from currentLanguage,
     * which is the localized display name.
     */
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

/**
 * German implementation as an anonymous object. Most overrides leave the type out and let the
 * literal infer String. The function-typed members declare their lambda parameter types, so the
 * inferred function type matches the one in the interface. Because this is a public top-level
 * value, its visible type is Translations, and only the interface members can be reached through
 * it.
 */
val deTranslations = object : Translations {
    // The tag "de" identifies this object. The other objects and properties in this file do not
    // read it.
    override val currentLanguageTag = "de"

    override val language = "Sprache"
    override val back = "Zurück"
    override val pay = "Bezahlen"
    override val receipt = "Beleg"
    override val cancelReceipt = "Beleg abbrechen"
    override val parkReceipt = "Beleg parken"
    override val input = "Eingabe"
    // The German pair puts the euro sign with a comma as the separator. Change the two values
    // together so they stay consistent.
    override val currencySymbol = "€"
    override val currencyDivider = ","
    override val edit = "Bearbeiten"
    override val remove = "Entfernen"
    override val settings = "Einstellungen"
    override val ok = "Ok"
    override val connecting: String = "Verbindungsaufbau"
    override val establishingConnection: String = "Verbindung zum Server wird hergestellt..."
    override val error: String = "Fehler"
    override val german = "Deutsch"
    override val english = "Englisch"
    // Properties of the object are initialized in declaration order, so german must stay declared
    // above this line for currentLanguage to read the initialized value "Deutsch".
    override val currentLanguage = german

    // Named arguments keep each text bound to its parameter regardless of order. The two lambdas
    // wrap the shared German functions, so server message keys and auth failure causes are turned
    // into text outside this file, in that shared package.
    override val errorMessages = ErrorMessages(
        posNoLongerConfigured = "Diese Kasse ist nicht mehr konfiguriert, sie wurde entkoppelt oder gelöscht.",
        connectionError = "Verbindungsfehler",
        posSerialNumberNotValid = "Die Kassen Seriennummer muss eine gültige UUID sein.",
        serverMessageKey = { serverMessageKey -> deTranslationsServerMessageKey(serverMessageKey) },
        authResponseFailedCause = { cause -> deTranslationsAuthResponseFailedCause(cause) },
        portAlreadyInUse = "Der Port ist bereits verwendet.",
        noUnicodeCharacter = "Alle Unicode Zeichen möglich",
        apiV3BaseUrlWrongPrefix = "Die Basis-URL sollte auf /api/v3 enden",
    )

    override val light: String = "Hell"
    override val dark: String = "Dunkel"
    override val theme: String = "Theme"

    override val serialNumber: String = "Seriennummer"
    override val requiresSerialNumber: String = "Seriennummernpflichtig"

    override val resetPos: String = "Kasse zurücksetzen"
    override val gettingStarted: String = "Loslegen"
    override val statusCode: String = "Status Code"

    override val posSerialNumber: String = "Kassen Seriennummer "
    override val posServerIpAddress: String = "Kassen Server IP Adresse"
    override val posServer: String = "Kassen Server"
    override val findServer: String = "Server finden"

    override val pin: String = "PIN"
    override val login: String = "Anmeldung"
    override val cashierLogin: String = "Kassierer Login"
    override val logoutCashier: String = "Kassierer ausloggen"
    override val cashier: String = "Kassierer"

    override val organizationalUnit = "Organisationseinheit"
    override val organizationalUnitShort = "Org."
    override val pointOfSale = "Kasse"
    override val numbers = "Nummern"
    override val products = "Artikel"
    override val category = "Kategorie"

    override val noConnection = "Keine Verbindung"
    override val followInstructionsPayment = "Beachten Sie die die Anweisungen auf dem Bildschirm des Zahlungsterminal"

    override val screen = "Bildschirm"

    override val fullScreen = "Vollbild"

    override val windowFullscreen = "Fenster Vollbild"

    override val window = "Fenster"

    override val requiresAmount = "Betrag benötigt"
    override val amount = "Betrag"

    override val customerGroupShort = "Kundengr."
    override val confirm = "Bestätigen"
    override val confirmResetPos = "Soll diese Kasse wirklich zurückgesetzt werden?"
    override val cancel = "Abbrechen"

    override val number = "Nummer"

    override val voucherCreate = "Gutschein erstellen"
    override val voucherRedeem = "Gutschein einlösen"
    override val voucherTopUp = "Gutschein aufladen"
    override val voucherDefinitionNumber = "Gutscheindefinitionsnummer"
    override val voucherNumber = "Gutscheinnummer"

    override val syncMasterData = "Stammdaten synchronisieren"

    override val customer = "Kunde"
    override val scanCode = "Code scannen"
    override val name = "Name"
    override val date = "Datum"
    override val verification = "Überprüfung"
    override val selectBirthday = "Geburtstag auswählen"

    override val yes: String = "Ja"
    override val no: String = "Nein"

    override val select = "Auswählen"
    override val additionalInfo = "Zusatzinformationen"

    override val answer = "Antwort"

    override val parkedTransactions = "Geparkte Transaktionen"
    override val bookedTransactions = "Verbuchte Transaktionen"
    override val reverse = "Umkehren"

    override val unknownError = "Unbekannter Fehler"

    override val functions = "Funktionen"
    override val returnItem = "Rückgabe"
    override val print = "Drucken"

    override val cashDrawerOpen = "Kassenschublade offen"
    override val cashDrawerOpenPleaseClose = "Kassenschublade ist offen, bitte schließen!"

    override val notImplemented = "Nicht implementiert"
    override val thisFunctionIsNotImplemented = "Diese Funktion ist nicht implementiert."

    override val customerOrders = "Kundenbestellungen"
    override val readyForPickup = "Zum Abholen bereit"

    override val signature = "Unterschrift"
    override val clear = "Zurücksetzen"

    override val externalCoupon = "Externer Coupon"
    override val externalCouponNumber = "Externe Coupon Nummer"
    override val unredeemedCoupons = "Nicht eingelöste Coupons"

    override val manualDiscount = "Manueller Rabatt"

    override val posProfile = "Kassenprofil"
    override val posProfiles = "Kassenprofile"
    override val noPosProfileSelected = "Kein Kassenprofile ausgewählt"


    override val book = "Buchen"
    override val actions = "Aktionen"
    override val paymentTerminalMessage = "Kreditkartenterminal Meldung"
    override val toPay = "Zu zahlen"

    override val customers = "Kunden"
    // A when without else over SettingsCategory must cover every constant to compile as an
    // expression. It covers five here. Adding a constant to the enum breaks the build until a
    // branch is added here and in the English object.
    override val settingsCategory = { category: SettingsCategory ->
        when (category) {
            SettingsCategory.GENERAL -> "Allgemein"
            SettingsCategory.CUSTOMER_DISPLAY -> "Kundendisplay"
            SettingsCategory.DEBUGGING -> "Debugging"
            SettingsCategory.DEVICE_CONFIGURATIONS -> "Gerätekonfigurationen"
            SettingsCategory.INFO -> "Info"
        }
    }

    override val connectedDevises = "Verbundene Geräte"
    override val noConnectedDevises = "Keine verbundenen Geräte."
    override val connectByScanningQrCode = "Diesen QR-Code scannen um das Kundendisplay zu verbinden."
    override val customerDisplay = "Kundendisplay"

    override val showMore = "Mehr zeigen"
    override val showLess = "Weniger zeigen"
    override val pleaseBookFirstProduct = "Buchen Sie einen ersten Artikel"

    override val cash = "Bargeld"

    override val selectPosProfile = "Kassenprofil auswählen"

    override val void = "Storno"
    // Interpolates the profile name after a fixed German prefix. For example, "Main" yields
    // "Kassenprofil geändert zu Main".
    override val posProfileChangedTo = { posProfile: String -> "Kassenprofil geändert zu $posProfile" }
    // The flag selects between two complete sentences, so neither text is built from parts. Both
    // branches return a String, which gives the (Boolean) -> String type the interface expects.
    override val automaticPrinting = { enabled: Boolean -> if (enabled) "Automatisches Drucken aktiviert" else "Automatisches Drucken deaktiviert" }
    override val masterDataUpdateStarted = "Stammdatenaktualisierung gestartet"
    // Same two-branch pattern as automaticPrinting, keyed on the connection flag. The result is
    // either "Kundendisplay verbunden" or "Kundendisplay getrennt".
    override val customerDisplayStatus = { connected: Boolean -> if (connected) "Kundendisplay verbunden" else "Kundendisplay getrennt" }

    override val total: String = "Total"
    override val refreshMasterData: String = "Stammdaten aktualisieren"

    override val noCustomerDisplayConfiguration = "Kein Kundendisplay für diese Kasse in KORONA.studio konfiguriert"
    override val noButtonConfiguration = "Keine Tastenkonfiguration für diese Kasse in KORONA.studio konfiguriert"
    override val noPosProfileConfiguration = "Kein Kassenprofil für diese Kasse in KORONA.studio konfiguriert"

    override val comment: String = "Kommentar"
    override val pickupTime: String = "Abholzeit"
    override val creationTime: String = "Erstellungszeit"
    override val phone: String = "Telefon"
    override val company: String = "Firma"

    override val connect = "Verbinden"

    override val codes = "Codes"

    override val assortment = "Sortiment"
    override val noPosServerFound = "Keinen Kassen Server gefunden"
    override val password = "Passwort"
    override val product = "Produkt"
    override val save = "Speichern"

    override val kiosk = "Kiosk"

    override val barcodeReader = "Barcode-Lesegerät"
    override val cashDrawer = "Kassenschublade"
    override val cashierLock = "Kassiererschloss"
    override val paymentTerminal = "Kreditkartenterminal"
    override val lossPrevention = "Verlustverhütung"
    override val mobileBarcodeReader = "Mobiles Barcode-Lesegerät"
    override val printer = "Drucker"
    override val active = "Aktiv"
    override val currentConfigurationFromKoronaStudio = "Aktuelle Konfiguration aus KORONA.studio."
    override val printGiftReceipt = "Geschenkbeleg drucken"
    override val printReceiptCopy = "Belegkopie drucken"
    override val defaultDevice = "Standardgerät"

    // Forwards both arguments unchanged to the shared German key-code function and returns its
    // nullable Char as is. This object adds no mapping of its own.
    override val keyByNativeKeyCode = { nativeKeyCode: Int, capitalize: Boolean -> deTranslationsKeyByNativeKeyCode(nativeKeyCode, capitalize) }

    override val reverseDialogTitle = "Belegumkehr/Storno wird ausgeführt"
    override val reverseDialogMessage = "Gegebenenfalls muss der Vorgang am Zahlungsterminal fortgesetzt werden."
    override val actionCompletedSuccessfully = "Der Vorgang wurde erfolgreich abgeschlossen."
    override val printTestPage = "Testseite drucken"
    override val printingTestPage = "Testseite wird gedruckt"
    override val terminalEndOfDay = "Terminal-Kassenschnitt"
    override val performingTerminalEndOfDay = "Terminal-Kassenschnitt wird ausgeführt"

    override val signalLight: String = "Signalampel"

    override val setupKoronaPosNext: String = "Setup KORONA.pos-next"
    override val cashierRequired: String = "Kassierer erforderlich"
    override val applicationPort: String = "Port"
    override val applicationName: String = "Anwendungsname"

    override val welcomeToKoronaPosNext: String = "Willkommen zu KORONA.pos-next"
    override val startSetup: String = "Starten Sie das Setup, indem Sie → unten klicken"

    override val enterKoronaStudioCredentials: String = "Geben Sie Ihre KORONA.studio Anmeldedaten ein."

    override val enterKoronaStudioBaseUrl: String = "Geben Sie Ihre KORONA.studio API Basis-URL ein."
    override val koronaStudioAccountId: String = "KORONA.studio Account ID"
    override val koronaStudioApiUser: String = "KORONA.studio API-Benutzer"
    override val koronaStudioApiPassword: String = "KORONA.studio API-Passwort"
    override val showPassword: String = "Passwort anzeigen"
    override val hidePassword: String = "Passwort verbergen"

    override val couplingPendingMessage: String = "Warten auf Initialisierung..."

    override val reverseOrVoid: String = "Storno / Belegumkehr"
    override val local: String = "Lokal"
    override val online: String = "Online"

    override val thisPos = "Diese Kasse"
    override val thisOrganizationalUnit = "Diese Organisationseinheit"
    override val clientVersion = "Client-Version"
    override val serverVersion = "Server-Version"
    override val to = "bis"

    override val producerFailure = "Erzeuger Fehler"
    override val manualDiscountAbsolute: String = "Rabatt (Festbetrag)"
    override val manualDiscountRelative: String = "Rabatt (Prozentual)"
    // Each member is independent even where two carry the same German text as another member, so
    // changing one does not affect the other.
    override val value: String = "Betrag"
    override val removeDiscount: String = "Rabatt entfernen"
    override val next: String = "Weiter"
    override val finish: String = "Fertig"
    override val less: String = "abzgl."
    override val discount: String = "Rabatt"
    override val close: String = "Schließen"
    override val warning: String = "Warnung"
    override val qrCode: String = "QR-Code"
    override val lock: String = "Schloss"
    override val paymentTerminalError: String = "Zahlungsterminalfehler"
    override val creditCardTerminalMessage: String = "Zahlungsterminal Nachricht"
    override val server: String = "Server"
    override val filter: String = "Filter"
    override val more: String = "Mehr"
    override val search: String = "Suche"
    override val editNote: String = "Notiz bearbeiten"
    override val image: String = "Bild"
}

/**
 * English implementation built the same way as the German one, member for member. The interface
 * forces both objects to define the full set, so a missing override fails compilation rather than
 * falling back to the other language.
 */
val enTranslations = object : Translations {
    // The tag "en" identifies this object, as "de" does for the German one.
    override val currentLanguageTag = "en"
    
    override val language = "Language"
    override val back = "Back"
    override val pay = "Pay"
    override val receipt = "Receipt"
    override val cancelReceipt = "Cancel receipt"
    override val parkReceipt = "Park receipt"
    override val input = "Input"
    // The English pair uses the dollar sign with a period as the separator. Keep these two values
    // consistent with each other when changing either.
    override val currencySymbol = "$"
    override val currencyDivider = "."
    override val edit = "Edit"
    override val remove = "Remove"
    override val settings = "Settings"

    override val ok: String = "Ok"

    override val connecting: String = "Connecting"
    override val establishingConnection: String = "Establishing connection to server..."
    override val error: String = "Error"

    override val german = "German"
    override val english = "English"
    // Relies on declaration order just like the German object. english must stay above this line
    // so currentLanguage gets "English".
    override val currentLanguage = english

    // Same named arguments as the German instance. Here the lambdas delegate to the English shared
    // functions, so both languages resolve server message keys and auth failure causes through the
    // same mechanism.
    override val errorMessages = ErrorMessages(
        posNoLongerConfigured = "This POS is no longer configured, it has been unlinked or deleted.",
        connectionError = "Connection error",
        posSerialNumberNotValid = "The POS serial number must be a valid UUID.",
        serverMessageKey = { serverMessageKey -> enTranslationsServerMessageKey(serverMessageKey) },
        authResponseFailedCause = { cause -> enTranslationsAuthResponseFailedCause(cause) },
        portAlreadyInUse = "The port is already in use.",
        noUnicodeCharacter = "Can be any Unicode characters",
        apiV3BaseUrlWrongPrefix = "The base URL should end with /api/v3",
    )

    override val light: String = "Light"
    override val dark: String = "Dark"
    override val theme: String = "Theme"

    override val serialNumber: String = "Serial number"
    override val requiresSerialNumber: String = "Requires serial number"

    override val resetPos: String = "Reset POS"
    override val gettingStarted: String = "Getting started"
    override val statusCode: String = "Status code"

    override val posSerialNumber: String = "POS serial number"
    override val posServerIpAddress: String = "POS server IP address"
    override val posServer: String = "POS server"
    override val findServer: String = "Find server"
    
    override val pin: String = "PIN"
    override val login: String = "Login"
    override val cashierLogin: String = "Cashier login"
    override val logoutCashier: String = "Logout cashier"
    override val cashier: String = "Cashier"
    
    override val organizationalUnit = "Organizational unit"
    override val organizationalUnitShort = "Org."
    override val pointOfSale = "Point of sale"
    override val numbers = "Numbers"
    override val products = "Products"
    override val category = "Category"
    override val noConnection = "No connection"
    override val followInstructionsPayment = "Follow the instructions on the payment terminal screen"

    override val screen: String = "Screen"

    override val fullScreen: String = "FullScreen"

    override val windowFullscreen: String = "Window fullScreen"

    override val window: String = "Window"

    override val requiresAmount = "Requires amount"
    override val amount = "Amount"

    override val customerGroupShort = "Customer Gr."
    override val confirm = "Confirm"
    override val confirmResetPos = "Should this POS really be reset?"
    override val cancel = "Cancel"

    override val number = "Number"

    override val voucherCreate = "Voucher create"
    override val voucherRedeem: String = "Voucher redeem"
    override val voucherTopUp: String = "Voucher top up"
    override val voucherDefinitionNumber: String = "Voucher definition number"
    override val voucherNumber: String = "Voucher number"

    override val syncMasterData = "Sync master data"

    override val customer = "Customer"
    override val scanCode = "Scan code"
    override val name = "Name"
    override val date = "Date"
    override val verification = "Verification"
    override val selectBirthday = "Select birthday"

    override val yes: String = "Yes"
    override val no: String = "No"

    override val select = "Select"
    override val additionalInfo = "Additional info"

    override val answer = "Answer"

    override val parkedTransactions = "Parked transactions"
    override val bookedTransactions = "Booked transactions"
    override val reverse = "Reverse"
    override val unknownError = "Unknown error"
    override val functions: String = "Functions"

    override val returnItem = "Return"
    override val print = "Print"
    override val cashDrawerOpen: String = "Cash drawer open"
    override val cashDrawerOpenPleaseClose: String = "Cash drawer is open, please close!"
    override val notImplemented: String = "Not implemented"
    override val thisFunctionIsNotImplemented: String = "This function ist not implemented."

    override val customerOrders: String = "Customer orders"
    override val readyForPickup: String = "Ready for pickup"

    override val signature = "Signature"
    override val clear: String = "Clear"

    override val externalCoupon: String = "External coupon"
    override val externalCouponNumber: String = "External coupon number"
    override val unredeemedCoupons: String = "Unredeemed coupons"

    override val manualDiscount: String = "Manual discount"

    override val posProfile = "Pos profile"
    override val posProfiles = "Pos profiles"
    override val noPosProfileSelected: String = "No pos profile selected"

    override val book = "Book"

    override val actions = "Actions"
    override val paymentTerminalMessage = "Payment Terminal Message"
    override val toPay = "To pay"
    override val customers = "Customers"

    // Mirrors the German mapping branch for branch. The when is exhaustive over the five constants
    // and has no else, so a new category must be handled here before the code builds.
    override val settingsCategory = { category: SettingsCategory ->
        when (category) {
            SettingsCategory.GENERAL -> "General"
            SettingsCategory.CUSTOMER_DISPLAY -> "Customer Display"
            SettingsCategory.DEBUGGING -> "Debugging"
            SettingsCategory.DEVICE_CONFIGURATIONS -> "Device Configurations"
            SettingsCategory.INFO -> "Info"
        }
    }

    override val connectedDevises = "Connected Devices"
    override val noConnectedDevises = "No connected devices."
    override val connectByScanningQrCode = "Scan this QR code to connect the customer display."
    override val customerDisplay = "Customer Display"

    override val showMore = "Show more"
    override val showLess = "Show less"
    override val pleaseBookFirstProduct = "Please book your first sale"
    override val cash = "Cash"

    override val selectPosProfile = "Select pos profile"
    override val void = "Void"

    // Appends the profile name to the English prefix. For example, "Main" gives "Pos profile
    // changed to Main", and an empty name leaves the prefix ending in "to ".
    override val posProfileChangedTo = { posProfile: String -> "Pos profile changed to $posProfile" }
    // Picks one of two full sentences on the flag: true returns "Automatic printing activated" and
    // false returns "Automatic printing deactivated".
    override val automaticPrinting = { enabled: Boolean -> if (enabled) "Automatic printing activated" else "Automatic printing deactivated" }
    override val masterDataUpdateStarted = "Master data update started"
    // Two fixed outcomes keyed on the connection flag: "Customer display connected" or "Customer
    // display disconnected".
    override val customerDisplayStatus = { connected: Boolean -> if (connected) "Customer display connected" else "Customer display disconnected" }

    override val total = "Total"
    override val refreshMasterData = "Refresh master data"

    override val noCustomerDisplayConfiguration = "No customer display configured for this pos in KORONA.studio"
    override val noButtonConfiguration = "No button configuration configured for this pos in KORONA.studio"
    override val noPosProfileConfiguration = "No pos profile configured for this pos in KORONA.studio"

    override val comment = "Comment"
    override val pickupTime = "Pickup time"
    override val creationTime = "Creation time"
    override val phone = "Phone"
    override val company = "Company"

    override val connect = "Connect"

    override val codes = "Codes"

    override val assortment = "Assortment"
    override val noPosServerFound: String = "No pos server found"
    override val password: String = "Password"
    override val product: String = "Product"
    override val save = "Save"

    override val kiosk: String = "Kiosk"

    override val barcodeReader = "Barcode Reader"
    override val cashDrawer = "Cash Drawer"
    override val cashierLock = "Cashier Lock"
    override val paymentTerminal = "Payment Terminal"
    override val lossPrevention = "Loss Prevention"
    override val mobileBarcodeReader = "Mobile Barcode Reader"
    override val printer = "Printer"
    override val active = "Active"
    override val currentConfigurationFromKoronaStudio: String = "Current configuration from KORONA.studio."
    override val printReceiptCopy: String = "Print receipt copy"
    override val printGiftReceipt: String = "Print gift receipt"
    override val defaultDevice = "Default device"

    // Passes the key code and capitalize flag to the shared English function and returns its
    // possibly null character unchanged, so the English key mapping lives entirely in that shared
    // package.
    override val keyByNativeKeyCode = { nativeKeyCode: Int, capitalize: Boolean -> enTranslationsKeyByNativeKeyCode(nativeKeyCode, capitalize) }

    override val reverseDialogTitle = "Reversing transaction"
    override val reverseDialogMessage = "If necessary, the action must be continued at the payment terminal."
    override val actionCompletedSuccessfully = "The action was completed successfully."
    override val printTestPage = "Print test page"
    override val printingTestPage = "Printing test page"
    override val terminalEndOfDay = "Terminal End-Of-Day"
    override val performingTerminalEndOfDay = "Performing Terminal End-Of-Day"

    override val signalLight: String = "Signal light"

    override val setupKoronaPosNext: String = "Setup KORONA.pos-next"
    override val cashierRequired: String = "Cashier required"
    override val applicationPort: String = "Application Port"
    override val applicationName: String = "Application Name"

    override val welcomeToKoronaPosNext: String = "Welcome to KORONA.pos-next"
    override val startSetup: String = "Start your setup by clicking on → below"

    override val enterKoronaStudioCredentials: String = "Enter KORONA.Studio API Account Data"

    override val enterKoronaStudioBaseUrl: String = "Enter KORONA.Studio API base URL"
    override val koronaStudioAccountId: String = "Studio API Account ID"
    override val koronaStudioApiUser: String = "Studio API Username"
    override val koronaStudioApiPassword: String = "Studio API Password"
    override val showPassword: String = "Show Password"
    override val hidePassword: String = "Hide Password"

    override val couplingPendingMessage: String = "Waiting for initialization..."

    override val reverseOrVoid: String = "Void / Reverse Receipt"
    override val local: String = "Local"
    override val online: String = "Online"
    override val thisPos = "This point of sale"
    override val thisOrganizationalUnit = "This organizational unit"
    override val clientVersion = "Client version"
    override val serverVersion = "Server version"

    override val to = "to"

    override val producerFailure = "Producer failure"
    override val manualDiscountAbsolute: String = "Discount (Fixed Amount)"
    override val manualDiscountRelative: String = "Discount (Percent)"
    override val value: String = "Value"
    override val removeDiscount: String = "Remove discount"
    override val next: String = "Next"
    override val finish: String = "Finish"
    override val less: String = "less"
    override val discount: String = "Discount"
    override val close: String = "Close"
    override val warning: String = "Warning"
    override val qrCode: String = "QR Code"
    override val lock: String = "Lock"
    override val paymentTerminalError: String = "Payment terminal error"
    override val creditCardTerminalMessage: String = "Credit Card Terminal Message"
    override val server: String = "Server"
    override val filter: String = "Filter"
    override val more: String = "More"
    override val search: String = "Search"
    override val editNote: String = "Edit note"
    override val image: String = "Image"
}
