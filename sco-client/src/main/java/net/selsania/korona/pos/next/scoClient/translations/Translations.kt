/*
 * Holds the on-screen text of the self-checkout client. A single interface lists every label,
 * message and text builder, and two top-level objects fill it in German and in English. Callers
 * pick one object and either read a plain string or call a function-typed member when the text
 * depends on an argument: an on/off state, a settings category, a profile name, a formatted date
 * and age, or a key code. Error texts are grouped in one ErrorMessages value per language. Its
 * server-message and authentication-failure functions hand off to translation functions in the
 * shared module for the same language. Both objects are built once, when the top-level values are
 * first used, and neither changes afterwards.
 */
package net.selsania.korona.pos.next.scoClient.translations

import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.scoClient.views.settings.SettingsCategory
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsAuthResponseFailedCause
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsKeyByNativeKeyCode
import net.selsania.korona.pos.next.sharedPos.translations.deTranslationsServerMessageKey
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsAuthResponseFailedCause
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsKeyByNativeKeyCode
import net.selsania.korona.pos.next.sharedPos.translations.enTranslationsServerMessageKey

/**
 * Every member is abstract, so each language object has to override all of them. Adding a member
 * without adding it to both deTranslations and enTranslations stops the build, which keeps the two
 * languages complete. Most members are fixed strings. The function-typed ones build text from a
 * value that is only known at the call site.
 */
interface Translations {
    /**
     * Maps a native key code and a capitalize flag to the character for this language's keyboard
     * layout. The result is nullable, so a caller has to deal with codes that give no character.
     * Both implementations pass the two arguments unchanged to a shared-module function for their
     * language.
     */
    val keyByNativeKeyCode: (Int, Boolean) -> Char?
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
    /**
     * The scoTemplate group covers the whole flow for the self-checkout template: asking for a
     * download URL, rejecting a bad URL, reporting update success or failure, and confirming a
     * switch to the default or a local template.
     */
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
    /**
     * In enTranslations this value is empty, so a view that shows it has no visible English text.
     */
    val currentConfigurationFromKoronaStudio: String
    /**
     * There are two texts for an open drawer: a short status and a longer one that asks the user
     * to close the drawer.
     */
    val cashDrawerOpen: String
    val cashDrawerOpenPleaseClose: String
    val addTemplate: String
    val remove: String
    val removeTemplate: String
    val close: String
    val cancel: String
    /**
     * This and the other "no … configuration" texts (customer display, POS profile) say that the
     * setting is missing on the back-office side for this POS. They are not local errors.
     */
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
    val additionalInfoSerialNumbers: String
    val setPriceManual: String
    val addTemplateFailed: String
    val total: String
    val itemSerialNumber: String
    val clientVersion: String
    val noConnection: String
    val serverVersion: String
    val refreshMasterData: String
    val statusCode: String
    /**
     * A single currency symbol is fixed per language, not per organisation: German gives "€" and
     * English gives "$".
     */
    val currencySymbol: String
    /**
     * The separator text that goes with currencySymbol. German gives a comma and English a period.
     */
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
    /**
     * paymentTerminalError is an error caption. paymentTerminalMessage and
     * creditCardTerminalMessage are captions for messages the terminal itself reports.
     */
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
    /**
     * Abbreviated labels for tight layouts, such as "Kundengr." and "Org.". Each has a longer
     * counterpart elsewhere, for example organizationalUnit.
     */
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
     * Builds the notice shown when automatic printing is toggled. true gives the "activated"
     * wording and false gives the "deactivated" wording.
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
    /**
     * The name is kept as spelled. It pairs with noConnectedDevises, which is the empty-list text
     * for the same device list.
     */
    val connectedDevises: String
    val couplingPendingMessage: String
    val creationTime: String
    val creditAuthorizationTerminalMessage: String
    val creditCardTerminalMessage: String
    /**
     * The active language's name in that language itself ("Deutsch" or "English").
     * currentLanguageTag holds the short code instead.
     */
    val currentLanguage: String
    /**
     * A short language code: "de" in the German object and "en" in the English one.
     */
    val currentLanguageTag: String
    /**
     * Builds the connection status of the customer display from a Boolean. true gives the
     * "connected" text and false gives the "disconnected" text.
     */
    val customerDisplayStatus: (Boolean) -> String
    val customerOrders: String
    val dark: String
    /**
     * Takes an already formatted required birth date and an already formatted required age, in
     * that order, and builds the age-check question. The result contains <b> tags around both
     * values, so it has to be shown by a component that renders that markup; otherwise the tags
     * appear as literal text.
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
     * Groups the error texts of one language, including the two lookup functions for server
     * message keys and authentication failure causes.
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
     * Builds the notice after a POS profile switch by appending the given profile name to a fixed
     * prefix.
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
    /**
     * These three texts make up one dialog: a title, an explanation that a system reboot is
     * needed, and the label of the confirm button.
     */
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
    /**
     * The title and message of the dialog shown while a reversal or void runs. The message warns
     * that the payment terminal may need further input.
     */
    val reverseDialogMessage: String
    val reverseDialogTitle: String
    val screen: String
    val selectBirthday: String
    val selectPosProfile: String
    val serialNumber: String
    /**
     * Returns the heading for a settings category. Both implementations use an exhaustive when
     * with no else branch, so adding a SettingsCategory constant breaks the build until both
     * languages name it.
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
    /**
     * Labels for the kinds of verification a sale can need: a free answer, a yes/no confirmation,
     * an age check, and a plain notice that only needs acknowledging.
     */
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

/**
 * Error texts of one language; the two functions translate a server message key and an
 * authentication failure cause.
 */
data class ErrorMessages(
    val posNoLongerConfigured: String,
    val connectionError: String,
    val posSerialNumberNotValid: String,
    val serverMessageKey: (EnumWrapper<MessageKey>) -> String,
    val authResponseFailedCause: (AuthResponseFailedSchema.CauseEnum) -> String,
    val portAlreadyInUse: String,
    val noUnicodeCharacter: String,
    val apiV3BaseUrlWrongPrefix: String,
)

/**
 * An object expression assigned to a public top-level val. Kotlin exposes its type as
 * Translations, so callers see only the interface members and no extra members.
 */
val deTranslations = object : Translations {
    /**
     * German language code, paired with currentLanguage "Deutsch".
     */
    override val currentLanguageTag = "de"
    override val language = "Sprache"
    override val back = "Zurück"
    override val pay = "Bezahlen"
    override val receipt = "Beleg"
    override val cancelReceipt = "Belegabbruch"
    override val parkReceipt = "Beleg parken"
    override val input = "Eingabe"
    /**
     * The euro sign goes with the comma separator defined next.
     */
    override val currencySymbol = "€"
    /**
     * The German separator is a comma. enTranslations uses a period.
     */
    override val currencyDivider = ","
    override val edit = "Bearbeiten"
    override val remove = "Entfernen"
    override val settings = "Einstellungen"
    override val ok = "OK"
    override val connecting = "Verbindungsaufbau"
    override val establishingConnection = "Verbindung zum Server wird hergestellt..."
    override val error = "Fehler"
    override val german = "Deutsch"
    override val english = "Englisch"
    override val currentLanguage = "Deutsch"
    /**
     * Plain error strings are given inline. The two lambdas forward to the German shared-module
     * functions, so the texts for server message keys and authentication failure causes live
     * outside this file. The explicit parameter types on the lambdas match the function types
     * declared in ErrorMessages.
     */
    override val errorMessages = ErrorMessages(
        posNoLongerConfigured = "Diese Kasse ist nicht mehr konfiguriert, sie wurde entkoppelt oder gelöscht.",
        connectionError = "Verbindungsfehler",
        posSerialNumberNotValid = "Die Kassen Seriennummer muss eine gültige UUID sein.",
        serverMessageKey = { it: EnumWrapper<MessageKey> -> deTranslationsServerMessageKey(it) },
        authResponseFailedCause = { it: AuthResponseFailedSchema.CauseEnum -> deTranslationsAuthResponseFailedCause(it) },
        portAlreadyInUse = "Der Port ist bereits verwendet.",
        noUnicodeCharacter = "Alle Unicode Zeichen möglich",
        apiV3BaseUrlWrongPrefix = "Die Basis-URL sollte auf /api/v3 enden",
    )
    override val light = "Hell"
    override val dark = "Dunkel"
    override val theme = "Theme"
    override val serialNumber = "Seriennummer"
    override val requiresSerialNumber = "Seriennummernpflichtig"
    override val resetPos = "Kasse zurücksetzen"
    override val gettingStarted = "Loslegen"
    override val statusCode = "Status Code"
    override val posSerialNumber = "Kassen Seriennummer "
    override val posServerIpAddress = "Kassen Server IP Adresse"
    override val findServer = "Server finden"
    override val pin = "PIN"
    override val password = "Passwort"
    override val login = "Anmeldung"
    override val attendantLogin = "Aufsicht - Anmeldung"
    override val attendantLoginMessage = "Es ist eine Aktion durch die Aufsicht erforderlich."
    override val cashierLogin = "Kassierer Login"
    override val logoutCashier = "Kassierer ausloggen"
    override val cashier = "Kassierer"
    override val organizationalUnit = "Organisationseinheit"
    override val organizationalUnitShort = "Org."
    override val pointOfSale = "Kasse"
    override val numbers = "Nummern"
    override val products = "Artikel"
    override val category = "Kategorie"
    override val noConnection = "Keine Verbindung"
    /**
     * Shown while a card payment waits for the customer to act on the terminal.
     */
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
    override val yes = "Ja"
    override val no = "Nein"
    override val select = "Auswählen"
    override val additionalInfo = "Zusatzinformationen"
    override val additionalInfoSerialNumbers = "Seriennummern"
    override val setPriceManual = "Preis manuell eingeben"
    override val answer = "Antwort"
    override val parkedTransactions = "Geparkte Transaktionen"
    override val bookedTransactions = "Verbuchte Transaktionen"
    override val reverse = "Umkehren"
    override val unknownError = "Unbekannter Fehler"
    override val functions = "Funktionen"
    override val returnItem = "Rückgabe"
    override val print = "Drucken"
    /**
     * The short status and the longer prompt for an open cash drawer, paired the same way as in
     * the interface.
     */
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
    /**
     * Empty state of the POS profile selection, shown next to selectPosProfile and
     * posProfileChangedTo.
     */
    override val noPosProfileSelected = "Kein Kassenprofile ausgewählt"
    override val book = "Buchen"
    override val actions = "Aktionen"
    override val creditAuthorizationTerminalMessage = "Kreditkartenterminal Meldung"
    override val toPay = "Zu zahlen"
    override val customers = "Kunden"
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
    /**
     * String template over the lambda's implicit parameter. The input "Bar 2" gives "Kassenprofil
     * geändert zu Bar 2". The name is inserted as given, with no quoting or trimming.
     */
    override val posProfileChangedTo: (String) -> String = { "Kassenprofil geändert zu $it" }
    /**
     * The if/else is the whole lambda body, so its value is the returned text. true gives
     * "Automatisches Drucken aktiviert" and false gives "Automatisches Drucken deaktiviert".
     */
    override val automaticPrinting: (Boolean) -> String = {
        if (it) {
            "Automatisches Drucken aktiviert"
        } else {
            "Automatisches Drucken deaktiviert"
        }
    }
    override val masterDataUpdateStarted = "Stammdatenaktualisierung gestartet"
    /**
     * Same Boolean-to-text pattern as automaticPrinting. true gives "Kundendisplay verbunden" and
     * false gives "Kundendisplay getrennt".
     */
    override val customerDisplayStatus: (Boolean) -> String = {
        if (it) {
            "Kundendisplay verbunden"
        } else {
            "Kundendisplay getrennt"
        }
    }
    override val total = "Total"
    override val refreshMasterData = "Stammdaten aktualisieren"
    override val noCustomerDisplayConfiguration = "Kein Kundendisplay für diese Kasse in KORONA.studio konfiguriert"
    override val noButtonConfiguration = "Keine Tastenkonfiguration für diese Kasse in KORONA.studio konfiguriert"
    override val noPosProfileConfiguration = "Kein Kassenprofil für diese Kasse in KORONA.studio konfiguriert"
    override val comment = "Kommentar"
    override val pickupTime = "Abholzeit"
    override val creationTime = "Erstellungszeit"
    override val phone = "Telefon"
    override val company = "Firma"
    override val connect = "Verbinden"
    override val codes = "Codes"
    override val assortment = "Sortiment"
    override val noPosServerFound = "Keinen Kassen Server gefunden"
    /**
     * One branch per SettingsCategory constant, with no else branch. The compiler checks that the
     * list is complete.
     */
    override val settingsCategory: (SettingsCategory) -> String = {
        when (it) {
            SettingsCategory.GENERAL -> "Allgemein"
            // The SCO heading stays "Self-Checkout" in German as well, matching the English
            // object.
            SettingsCategory.SCO -> "Self-Checkout"
            SettingsCategory.DEBUGGING -> "Debugging"
            SettingsCategory.DEVICE_CONFIGURATIONS -> "Gerätekonfigurationen"
            SettingsCategory.INFO -> "Info"
        }
    }
    /**
     * The SCO template texts appear in the order of the flow: URL field, validation failure,
     * update result, then reset and local-template switches.
     */
    override val scoTemplateDownloadUrl = "URL der benutzerdefinierten SCO-Vorlage"
    override val scoTemplateDownloadUrlNotValid = "Bitte geben Sie eine gültige URL an."
    override val scoTemplateUpdateSuccess = "SCO-Vorlage erfolgreich aktualisiert."
    override val scoTemplateUpdateError = "Fehler bei der Aktualisierung der SCO-Vorlage!"
    override val scoTemplateResetToDefault = "Auf Standardvorlage zurücksetzen"
    override val scoTemplateNowUsingDefault = "Es wird nun die Standardvorlage verwendet."
    override val scoTemplateUseLocal = "Lokale Vorlage verwenden"
    override val scoTemplateNowUsingLocal = "Es wird nun die ausgewählte lokale Vorlage verwendet."
    /**
     * The end-of-day texts: a final success, a failure, the progress notice shown while it runs,
     * and the action label.
     */
    override val endOfDaySuccess = "Tagesabschluss erfolgreich ausgeführt."
    override val endOfDayFailed = "Ausführung des Tagesabschlusses fehlgeschlagen."
    override val endOfDayStarted = "Tagesabschluss wird ausgeführt..."
    override val endOfDay = "Tagesabschluss"
    /**
     * The master data sync group follows the same pattern as end of day: success, failure,
     * background-start notice, then the label.
     */
    override val masterDataSyncSuccess = "Stammdatenaktualisierung erfolgreich ausgeführt."
    override val masterDataSyncFailure = "Ausführung der Stammdatenaktualisierung fehlgeschlagen."
    override val masterDataSyncStarted = "Die Stammdatenaktualisierung wird im Hintergrund ausgeführt..."
    override val masterDataSync = "Stammdaten aktualisieren"
    override val returnToSco = "Wechsel zu SCO"
    /**
     * The German names for the four verification types declared in the interface.
     */
    override val verificationTypeAnswer = "Abfrage"
    override val verificationTypeCheck = "Bestätigung"
    override val verificationTypeDateOfBirth = "Altersüberprüfung"
    override val verificationTypeOk = "Hinweis"
    override val accountTransactionSerialNumber = "Seriennummer (Kontenbuchung)"
    override val itemSerialNumber = "Seriennummer (Posten)"
    override val itemPrice = "Preis (Posten)"
    override val receiptCanceled = "Beleg abgebrochen"
    override val pleaseEnterScoTemplateUrl = "Bitte geben Sie die URL der Vorlage an."
    override val addTemplate = "Vorlage hinzufügen"
    override val templateAddedSuccessfully = "Die Vorlage wurde erfolgreich hinzugefügt."
    override val addTemplateFailed = "Fehler beim Hinzufügen der Vorlage."
    /**
     * Two confirmations asked before an existing template is overwritten: one for a local template
     * and one for an online template. The replace label follows.
     */
    override val confirmReplaceCurrentLocalTemplate =
        "Die zuvor verwendete lokale Vorlage wird ersetzt. Möchten Sie fortfahren?"
    override val replace = "Ersetzen"
    override val onlineTemplate = "Online-Vorlage"
    override val confirmReplaceCurrentOnlineTemplate =
        "Die zuvor verwendete Online-Vorlage wird ersetzt. Möchten Sie fortfahren?"
    override val localTemplate = "Lokale Vorlage"
    override val update = "Aktualisieren"
    override val templateUpdatedSuccessfully = "Vorlage erfolgreich aktualisiert."
    override val templateUpdateFailed = "Fehler beim Aktualisieren der Vorlage."
    override val removeTemplate = "Vorlage entfernen"
    override val confirmRemoveSelectedTemplate = "Möchten Sie die ausgewählte Vorlage wirklich entfernen?"
    override val templateRemoved = "Vorlage entfernt."
    override val addLocalTemplate = "Lokale Vorlage hinzufügen"
    override val templates = "Vorlagen"
    override val standard = "Standard"
    override val embeddedTemplate = "Integrierte Vorlage"
    override val zipArchive = "ZIP-Archiv"
    override val kiosk = "Kiosk"
    /**
     * The title, message and confirm button of the reboot dialog, used together.
     */
    override val rebootDialogTitle = "Neustart erforderlich"
    override val rebootDialogMessage = "Um diese Aktion auszuführen muss ein Neustart des Systems ausgeführt werden. Möchten Sie fortfahren?"
    override val rebootDialogConfirm = "Neustart"
    override val deny = "Ablehnen"
    /**
     * A lambda with two named String parameters; the types are inferred as (String, String) ->
     * String to match the interface. With the age "18" the bold part reads "18 Jahre", and the
     * given date is inserted unchanged between the first pair of <b> tags.
     */
    override val dateOfBirthMessage = { formattedRequiredDateOfBirth: String, formattedRequiredAge: String ->
        "Ist der Kunde vor dem oder am <b>${formattedRequiredDateOfBirth}</b> geboren (<b>${formattedRequiredAge} Jahre</b>) ?"
    }
    /**
     * Forwards to the German key-code function in the shared module, so German keyboard handling
     * stays there and this file only selects it.
     */
    override val keyByNativeKeyCode: (Int, Boolean) -> Char? = { nativeKeyCode, capitalize ->
        deTranslationsKeyByNativeKeyCode(nativeKeyCode, capitalize)
    }
    override val printGiftReceipt = "Geschenkbeleg drucken"
    override val printReceiptCopy = "Belegkopie drucken"
    override val receiptArchive = "Belegarchiv"
    override val currentConfigurationFromKoronaStudio = "Aktuelle Konfiguration aus KORONA.studio."
    override val defaultDevice = "Standardgerät"
    /**
     * Device type names used in device configuration: barcode reader, cash drawer, cashier lock,
     * payment terminal, loss prevention, mobile barcode reader, printer and POS server.
     */
    override val barcodeReader = "Barcode-Lesegerät"
    override val cashDrawer = "Kassenschublade"
    override val cashierLock = "Kassiererschloss"
    override val paymentTerminal = "Kreditkartenterminal"
    override val lossPrevention = "Verlustverhütung"
    override val mobileBarcodeReader = "Mobiles Barcode-Lesegerät"
    override val printer = "Drucker"
    override val posServer = "Kassen-Server"
    override val printTestPage = "Testseite drucken"
    /**
     * Terminal end-of-day is the payment terminal's own closing run. It is separate from the
     * endOfDay texts above and has its own progress text below.
     */
    override val terminalEndOfDay = "Terminal-Kassenschnitt"
    override val printingTestPage = "Testseite wird gedruckt"
    override val performingTerminalEndOfDay = "Terminal-Kassenschnitt wird ausgeführt"
    /**
     * The reverse dialog's title, plus a message saying the process may continue at the payment
     * terminal.
     */
    override val reverseDialogTitle = "Belegumkehr/Storno wird ausgeführt"
    override val reverseDialogMessage =
        "Gegebenenfalls muss der Vorgang am Zahlungsterminal fortgesetzt werden."
    override val actionCompletedSuccessfully = "Der Vorgang wurde erfolgreich abgeschlossen."
    override val signalLight = "Signalampel"
    override val setupKoronaPosNext = "Setup KORONA.pos-next"
    override val cashierRequired = "Kassierer erforderlich"
    override val applicationPort = "Port"
    override val applicationName = "Anwendungsname"
    override val welcomeToKoronaPosNext = "Willkommen zu KORONA.pos-next"
    /**
     * The arrow character is part of the text and points the user to a control below the text.
     */
    override val startSetup = "Starten Sie das Setup, indem Sie → unten klicken"
    override val enterKoronaStudioCredentials = "Geben Sie Ihre KORONA.studio Anmeldedaten ein."
    override val enterKoronaStudioBaseUrl = "Geben Sie Ihre KORONA.studio API Basis-URL ein."
    override val koronaStudioAccountId = "KORONA.studio Account ID"
    override val koronaStudioApiUser = "KORONA.studio API-Benutzer"
    override val koronaStudioApiPassword = "KORONA.studio API-Passwort"
    override val showPassword = "Passwort anzeigen"
    override val hidePassword = "Passwort verbergen"
    override val couplingPendingMessage = "Warten auf Initialisierung..."
    override val paymentTerminalMessage = "Kartenterminal-Meldung"
    override val reverseOrVoid = "Storno / Belegumkehr"
    override val clientVersion = "Client-Version"
    override val serverVersion = "Server-Version"
    override val local = "Lokal"
    override val online = "Online"
    override val thisPos = "Diese Kasse"
    override val thisOrganizationalUnit = "Diese Organisationseinheit"
    override val to = "bis"
    override val producerFailure = "Erzeuger Fehler"
    /**
     * The two manual discount modes: a fixed amount and a percentage. removeDiscount undoes either
     * one.
     */
    override val manualDiscountAbsolute = "Rabatt (Festbetrag)"
    override val manualDiscountRelative = "Rabatt (Prozentual)"
    override val value = "Betrag"
    override val removeDiscount = "Rabatt entfernen"
    override val next = "Weiter"
    override val finish = "Fertig"
    /**
     * A short minus-style word placed before a deducted amount, such as a discount line.
     */
    override val less = "abzgl."
    override val discount = "Rabatt"
    override val close = "Schließen"
    override val warning = "Warnung"
    override val qrCode = "QR-Code"
    override val lock = "Schloss"
    override val paymentTerminalError = "Zahlungsterminalfehler"
    override val creditCardTerminalMessage = "Zahlungsterminal Nachricht"
    override val filter = "Filter"
    override val more = "Mehr"
    override val search = "Suche"
    override val editNote = "Notiz bearbeiten"
    override val image = "Bild"
    override val server = "Server"
}

/**
 * The English implementation. Like deTranslations, its public type is Translations, and it must
 * override every interface member.
 */
val enTranslations = object : Translations {
    // English language code, paired with currentLanguage "English".
    override val currentLanguageTag = "en"
    override val language = "Language"
    override val back = "Back"
    override val pay = "Pay"
    override val receipt = "Receipt"
    override val cancelReceipt = "Cancel receipt"
    override val parkReceipt = "Park receipt"
    override val input = "Input"
    // A lone "$" that is not followed by an identifier or a brace is not a Kotlin string template,
    // so this is the literal dollar sign.
    override val currencySymbol = "$"
    // The English separator is a period. deTranslations uses a comma.
    override val currencyDivider = "."
    override val edit = "Edit"
    override val remove = "Remove"
    override val settings = "Settings"
    override val ok = "OK"
    override val connecting = "Connecting"
    override val establishingConnection = "Establishing connection to server..."
    override val error = "Error"
    override val german = "German"
    override val english = "English"
    override val currentLanguage = "English"
    // The same structure as the German ErrorMessages, but the two lambdas forward to the English
    // shared-module functions instead.
    override val errorMessages = ErrorMessages(
        posNoLongerConfigured = "This POS is no longer configured, it has been unlinked or deleted.",
        connectionError = "Connection error",
        posSerialNumberNotValid = "The POS serial number must be a valid UUID.",
        serverMessageKey = { it: EnumWrapper<MessageKey> -> enTranslationsServerMessageKey(it) },
        authResponseFailedCause = { it: AuthResponseFailedSchema.CauseEnum -> enTranslationsAuthResponseFailedCause(it) },
        portAlreadyInUse = "The port is already in use.",
        noUnicodeCharacter = "Can be any Unicode characters",
        apiV3BaseUrlWrongPrefix = "The base URL should end with /api/v3",
    )
    override val light = "Light"
    override val dark = "Dark"
    override val theme = "Theme"
    override val serialNumber = "Serial number"
    override val requiresSerialNumber = "Requires serial number"
    override val resetPos = "Reset POS"
    override val gettingStarted = "Getting started"
    override val statusCode = "Status code"
    override val posSerialNumber = "POS serial number"
    override val posServerIpAddress = "POS server IP address"
    override val findServer = "Find server"
    override val pin = "PIN"
    override val password = "Password"
    override val login = "Login"
    override val attendantLogin = "Attendant login"
    override val attendantLoginMessage = "An action requires confirmation of an attendant."
    override val cashierLogin = "Cashier login"
    override val logoutCashier = "Logout cashier"
    override val cashier = "Cashier"
    override val organizationalUnit = "Organizational unit"
    override val organizationalUnitShort = "Org."
    override val pointOfSale = "Point of sale"
    override val numbers = "Numbers"
    override val products = "Products"
    override val category = "Category"
    override val noConnection = "No connection"
    // The English counterpart of the German payment-terminal instruction.
    override val followInstructionsPayment = "Follow the instructions on the payment terminal screen"
    override val screen = "Screen"
    override val fullScreen = "FullScreen"
    override val windowFullscreen = "Window fullScreen"
    override val window = "Window"
    override val requiresAmount = "Requires amount"
    override val amount = "Amount"
    override val customerGroupShort = "Customer Gr."
    override val confirm = "Confirm"
    override val confirmResetPos = "Should this POS really be reset?"
    override val cancel = "Cancel"
    override val number = "Number"
    // Voucher actions: create, redeem and top up, plus labels for the voucher definition number
    // and the voucher number.
    override val voucherCreate = "Voucher create"
    override val voucherRedeem = "Voucher redeem"
    override val voucherTopUp = "Voucher top up"
    override val voucherDefinitionNumber = "Voucher definition number"
    override val voucherNumber = "Voucher number"
    override val syncMasterData = "Sync master data"
    override val customer = "Customer"
    override val scanCode = "Scan code"
    override val name = "Name"
    override val date = "Date"
    override val verification = "Verification"
    override val selectBirthday = "Select birthday"
    override val yes = "Yes"
    override val no = "No"
    override val select = "Select"
    override val additionalInfo = "Additional info"
    override val additionalInfoSerialNumbers = "Serial numbers"
    override val setPriceManual = "Enter price manually"
    override val answer = "Answer"
    override val parkedTransactions = "Parked transactions"
    override val bookedTransactions = "Booked transactions"
    override val reverse = "Reverse"
    override val unknownError = "Unknown error"
    override val functions = "Functions"
    override val returnItem = "Return"
    override val print = "Print"
    override val cashDrawerOpen = "Cash drawer open"
    override val cashDrawerOpenPleaseClose = "Cash drawer is open, please close!"
    override val notImplemented = "Not implemented"
    override val thisFunctionIsNotImplemented = "This function ist not implemented."
    override val customerOrders = "Customer orders"
    override val readyForPickup = "Ready for pickup"
    override val signature = "Signature"
    override val clear = "Clear"
    override val externalCoupon = "External coupon"
    override val externalCouponNumber = "External coupon number"
    override val unredeemedCoupons = "Unredeemed coupons"
    override val manualDiscount = "Manual discount"
    override val posProfile = "Pos profile"
    override val posProfiles = "Pos profiles"
    // Empty state of POS profile selection. It pairs with selectPosProfile and
    // posProfileChangedTo.
    override val noPosProfileSelected = "No pos profile selected"
    override val book = "Book"
    override val actions = "Actions"
    override val creditAuthorizationTerminalMessage = "Credit Card Terminal Message"
    override val toPay = "To pay"
    override val customers = "Customers"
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
    // The input "Bar 2" gives "Pos profile changed to Bar 2". The profile name is appended as
    // given.
    override val posProfileChangedTo: (String) -> String = { "Pos profile changed to $it" }
    // true gives "Automatic printing activated" and false gives "Automatic printing deactivated".
    override val automaticPrinting: (Boolean) -> String = {
        if (it) {
            "Automatic printing activated"
        } else {
            "Automatic printing deactivated"
        }
    }
    override val masterDataUpdateStarted = "Master data update started"
    // true gives "Customer display connected" and false gives "Customer display disconnected".
    override val customerDisplayStatus: (Boolean) -> String = {
        if (it) {
            "Customer display connected"
        } else {
            "Customer display disconnected"
        }
    }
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
    override val noPosServerFound = "No pos server found"
    // An exhaustive when over SettingsCategory, matching the German branches one for one.
    override val settingsCategory: (SettingsCategory) -> String = {
        when (it) {
            SettingsCategory.GENERAL -> "General"
            SettingsCategory.SCO -> "Self-Checkout"
            SettingsCategory.DEBUGGING -> "Debugging"
            SettingsCategory.DEVICE_CONFIGURATIONS -> "Device Configurations"
            SettingsCategory.INFO -> "Info"
        }
    }
    // English SCO template texts. Here the update success and failure messages do not repeat the
    // word "SCO".
    override val scoTemplateDownloadUrl = "URL of the custom SCO Template"
    override val scoTemplateDownloadUrlNotValid = "Please provide a valid URL."
    override val scoTemplateUpdateSuccess = "Template updated successfully."
    override val scoTemplateUpdateError = "Template could not be updated!"
    override val scoTemplateResetToDefault = "Reset to default template"
    override val scoTemplateNowUsingDefault = "The default template will now be used."
    override val scoTemplateUseLocal = "Use local template"
    override val scoTemplateNowUsingLocal = "The selected local template will now be used."
    override val endOfDaySuccess = "End of day performed successfully."
    override val endOfDayFailed = "Error performing end of day."
    override val endOfDayStarted = "Performing end of day..."
    // The English action label is a verb phrase ("Perform end of day"), while the German label is
    // just the noun.
    override val endOfDay = "Perform end of day"
    override val masterDataSyncSuccess = "Master data has been synchronized successfully."
    override val masterDataSyncFailure = "Error synchronizing master data."
    override val masterDataSyncStarted = "Now synchronizing master data in background..."
    override val masterDataSync = "Sync master data"
    override val returnToSco = "Return to SCO"
    // The English names for the four verification types: inquiry, confirmation, age verification
    // and notice.
    override val verificationTypeAnswer = "Inquiry"
    override val verificationTypeCheck = "Confirmation"
    override val verificationTypeDateOfBirth = "Age verification"
    override val verificationTypeOk = "Notice"
    override val accountTransactionSerialNumber = "Serial number (account transaction)"
    override val itemSerialNumber = "Serial number (item)"
    override val itemPrice = "Price (item)"
    override val receiptCanceled = "Receipt canceled"
    override val pleaseEnterScoTemplateUrl = "Please enter the URL of the template."
    override val addTemplate = "Add template"
    override val templateAddedSuccessfully = "The template has been added successfully."
    override val addTemplateFailed = "Failed to add the template."
    // Asked before the current local template is replaced. The online-template variant follows
    // replace.
    override val confirmReplaceCurrentLocalTemplate =
        "The previously used local template will be replaced. Would you like to continue?"
    override val replace = "Replace"
    override val onlineTemplate = "Online template"
    override val confirmReplaceCurrentOnlineTemplate =
        "The previously used online template will be replaced. Would you like to continue?"
    override val localTemplate = "Local template"
    override val update = "Update"
    override val templateUpdatedSuccessfully = "Template updated successfully."
    override val templateUpdateFailed = "Failed to update the template."
    override val removeTemplate = "Remove template"
    override val confirmRemoveSelectedTemplate = "Do you really want to remove the selected template?"
    override val templateRemoved = "Template removed."
    override val addLocalTemplate = "Add local template"
    override val templates = "Templates"
    // English shows "Default" for the standard template option, while German keeps "Standard".
    override val standard = "Default"
    override val embeddedTemplate = "Embedded template"
    override val zipArchive = "ZIP archive"
    override val kiosk = "Kiosk"
    override val rebootDialogTitle = "Reboot required"
    override val rebootDialogMessage = "To perform this action, a system reboot is required. Would you like to continue?"
    override val rebootDialogConfirm = "Reboot"
    override val deny = "Deny"
    // With the age "18" the bold part reads "18 years", and the given date is inserted unchanged
    // between the first pair of <b> tags.
    override val dateOfBirthMessage = { formattedRequiredDateOfBirth: String, formattedRequiredAge: String ->
        "Was the customer born before or on <b>${formattedRequiredDateOfBirth}</b> (<b>${formattedRequiredAge} years</b>) ?"
    }
    // Forwards to the English key-code function in the shared module, so the English keyboard
    // handling stays there.
    override val keyByNativeKeyCode: (Int, Boolean) -> Char? = { nativeKeyCode, capitalize ->
        enTranslationsKeyByNativeKeyCode(nativeKeyCode, capitalize)
    }
    override val printReceiptCopy = "Print receipt copy"
    override val printGiftReceipt = "Print gift receipt"
    override val receiptArchive = "Receipt archive"
    override val currentConfigurationFromKoronaStudio = ""
    override val defaultDevice = "Default device"
    // English device type names, in the same order as the German list.
    override val barcodeReader = "Barcode Reader"
    override val cashDrawer = "Cash Drawer"
    override val cashierLock = "Cashier Lock"
    override val paymentTerminal = "Payment Terminal"
    override val lossPrevention = "Loss Prevention"
    override val mobileBarcodeReader = "Mobile Barcode Reader"
    override val printer = "Printer"
    override val posServer = "POS server"
    override val printTestPage = "Print test page"
    // A separate label and progress text for the payment terminal's end-of-day run.
    override val terminalEndOfDay = "Terminal End-Of-Day"
    override val printingTestPage = "Printing test page"
    override val performingTerminalEndOfDay = "Performing Terminal End-Of-Day"
    // The title and message shown while a transaction is reversed. The message says the user may
    // need to continue at the payment terminal.
    override val reverseDialogTitle = "Reversing transaction"
    override val reverseDialogMessage =
        "If necessary, the action must be continued at the payment terminal."
    override val actionCompletedSuccessfully = "The action was completed successfully."
    override val signalLight = "Signal light"
    override val setupKoronaPosNext = "Setup KORONA.pos-next"
    override val cashierRequired = "Cashier required"
    override val applicationPort = "Application Port"
    override val applicationName = "Application Name"
    override val welcomeToKoronaPosNext = "Welcome to KORONA.pos-next"
    // The arrow is part of the text and points the user to a control below.
    override val startSetup = "Start your setup by clicking on → below"
    override val enterKoronaStudioCredentials = "Enter KORONA.Studio API Account Data"
    override val enterKoronaStudioBaseUrl = "Enter KORONA.Studio API base URL"
    // The labels for the three values entered during setup: account ID, API user and API password.
    override val koronaStudioAccountId = "Studio API Account ID"
    override val koronaStudioApiUser = "Studio API Username"
    override val koronaStudioApiPassword = "Studio API Password"
    override val showPassword = "Show Password"
    override val hidePassword = "Hide Password"
    override val couplingPendingMessage = "Waiting for initialization..."
    override val paymentTerminalMessage = "Payment Terminal Message"
    override val reverseOrVoid = "Void / Reverse Receipt"
    override val clientVersion = "Client Version"
    override val serverVersion = "Server Version"
    override val local = "Local"
    override val online = "Online"
    override val thisPos = "This point of sale"
    override val thisOrganizationalUnit = "This organizational unit"
    override val to = "to"
    override val producerFailure = "Producer failure"
    // The fixed-amount and percentage discount modes, with removeDiscount next to them.
    override val manualDiscountAbsolute = "Discount (Fixed Amount)"
    override val manualDiscountRelative = "Discount (Percent)"
    override val value = "Value"
    override val removeDiscount = "Remove Discount"
    override val next = "Next"
    override val finish = "Finish"
    // The short word placed before a deducted amount.
    override val less = "less"
    override val discount = "Discount"
    override val close = "Close"
    override val warning = "Warning"
    override val qrCode = "QR Code"
    override val lock = "Lock"
    override val paymentTerminalError = "Payment terminal error"
    override val creditCardTerminalMessage = "Credit Card Terminal Message"
    override val filter = "Filter"
    override val more = "More"
    override val search = "Search"
    override val editNote = "Edit note"
    override val image = "Image"
    override val server = "Server"
}
