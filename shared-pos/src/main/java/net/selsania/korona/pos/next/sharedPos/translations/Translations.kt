/*
 * Turns raw keyboard codes and server or authentication failure codes into text for the user, with
 * one German and one English function for each kind of input. The two keyboard functions map a
 * Compose native key code plus a capitalize flag to one character of a layout. They return null
 * for every key outside the 26 letters and four punctuation positions, so the caller must handle
 * null. The message functions unwrap an EnumWrapper<MessageKey> or take an auth failure cause and
 * return a fixed sentence. All six functions are stateless lookups with no shared state and no
 * required call order.
 */
package net.selsania.korona.pos.next.sharedPos.translations

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.model.core.MessageKey

// Maps physical key positions to the German QWERTZ layout (Y and Z swapped, umlauts and ß on the punctuation keys).
fun deTranslationsKeyByNativeKeyCode(nativeKeyCode: Int, capitalize: Boolean): Char? = when (nativeKeyCode) {
    // Each branch compares against Key.X.nativeKeyCode, so the input must be the platform key code
    // and not a Unicode character. The function never reads modifier keys: capitalize alone picks
    // the shifted variant, and the caller decides when it is true.
    Key.A.nativeKeyCode -> if (capitalize) 'A' else 'a'
    Key.B.nativeKeyCode -> if (capitalize) 'B' else 'b'
    Key.C.nativeKeyCode -> if (capitalize) 'C' else 'c'
    Key.D.nativeKeyCode -> if (capitalize) 'D' else 'd'
    Key.E.nativeKeyCode -> if (capitalize) 'E' else 'e'
    Key.F.nativeKeyCode -> if (capitalize) 'F' else 'f'
    Key.G.nativeKeyCode -> if (capitalize) 'G' else 'g'
    Key.H.nativeKeyCode -> if (capitalize) 'H' else 'h'
    Key.I.nativeKeyCode -> if (capitalize) 'I' else 'i'
    Key.J.nativeKeyCode -> if (capitalize) 'J' else 'j'
    Key.K.nativeKeyCode -> if (capitalize) 'K' else 'k'
    Key.L.nativeKeyCode -> if (capitalize) 'L' else 'l'
    Key.M.nativeKeyCode -> if (capitalize) 'M' else 'm'
    Key.N.nativeKeyCode -> if (capitalize) 'N' else 'n'
    Key.O.nativeKeyCode -> if (capitalize) 'O' else 'o'
    Key.P.nativeKeyCode -> if (capitalize) 'P' else 'p'
    Key.Q.nativeKeyCode -> if (capitalize) 'Q' else 'q'
    Key.R.nativeKeyCode -> if (capitalize) 'R' else 'r'
    Key.S.nativeKeyCode -> if (capitalize) 'S' else 's'
    Key.T.nativeKeyCode -> if (capitalize) 'T' else 't'
    Key.U.nativeKeyCode -> if (capitalize) 'U' else 'u'
    Key.V.nativeKeyCode -> if (capitalize) 'V' else 'v'
    Key.W.nativeKeyCode -> if (capitalize) 'W' else 'w'
    Key.X.nativeKeyCode -> if (capitalize) 'X' else 'x'
    // The key reported as Y yields z and the key reported as Z yields y, giving the QWERTZ swap.
    // For example, the code of Key.Y with capitalize=false returns 'z', and with capitalize=true
    // returns 'Z'.
    Key.Y.nativeKeyCode -> if (capitalize) 'Z' else 'z'
    Key.Z.nativeKeyCode -> if (capitalize) 'Y' else 'y'
    // The three punctuation positions carry the umlauts here, so in this layout these keys produce
    // letters rather than symbols. The shifted variant is the matching uppercase umlaut.
    Key.LeftBracket.nativeKeyCode -> if (capitalize) 'Ü' else 'ü'
    Key.Semicolon.nativeKeyCode -> if (capitalize) 'Ö' else 'ö'
    Key.Apostrophe.nativeKeyCode -> if (capitalize) 'Ä' else 'ä'
    // Here capitalize means the shifted character on the key, not the uppercase of the letter: ß
    // has no uppercase in this table, so shifted Minus yields '?'. Any key not listed, including
    // digits and space, falls through to null.
    Key.Minus.nativeKeyCode -> if (capitalize) '?' else 'ß'
    else -> null
}

/**
 * This is the US counterpart of the German function and covers the same set of key codes. A caller
 * that switches layouts therefore sees null for exactly the same keys in both. Letters map to
 * themselves, so Key.Y gives 'y' here but 'z' in the German table.
 */
fun enTranslationsKeyByNativeKeyCode(nativeKeyCode: Int, capitalize: Boolean): Char? = when (nativeKeyCode) {
    Key.A.nativeKeyCode -> if (capitalize) 'A' else 'a'
    Key.B.nativeKeyCode -> if (capitalize) 'B' else 'b'
    Key.C.nativeKeyCode -> if (capitalize) 'C' else 'c'
    Key.D.nativeKeyCode -> if (capitalize) 'D' else 'd'
    Key.E.nativeKeyCode -> if (capitalize) 'E' else 'e'
    Key.F.nativeKeyCode -> if (capitalize) 'F' else 'f'
    Key.G.nativeKeyCode -> if (capitalize) 'G' else 'g'
    Key.H.nativeKeyCode -> if (capitalize) 'H' else 'h'
    Key.I.nativeKeyCode -> if (capitalize) 'I' else 'i'
    Key.J.nativeKeyCode -> if (capitalize) 'J' else 'j'
    Key.K.nativeKeyCode -> if (capitalize) 'K' else 'k'
    Key.L.nativeKeyCode -> if (capitalize) 'L' else 'l'
    Key.M.nativeKeyCode -> if (capitalize) 'M' else 'm'
    Key.N.nativeKeyCode -> if (capitalize) 'N' else 'n'
    Key.O.nativeKeyCode -> if (capitalize) 'O' else 'o'
    Key.P.nativeKeyCode -> if (capitalize) 'P' else 'p'
    Key.Q.nativeKeyCode -> if (capitalize) 'Q' else 'q'
    Key.R.nativeKeyCode -> if (capitalize) 'R' else 'r'
    Key.S.nativeKeyCode -> if (capitalize) 'S' else 's'
    Key.T.nativeKeyCode -> if (capitalize) 'T' else 't'
    Key.U.nativeKeyCode -> if (capitalize) 'U' else 'u'
    Key.V.nativeKeyCode -> if (capitalize) 'V' else 'v'
    Key.W.nativeKeyCode -> if (capitalize) 'W' else 'w'
    Key.X.nativeKeyCode -> if (capitalize) 'X' else 'x'
    Key.Y.nativeKeyCode -> if (capitalize) 'Y' else 'y'
    Key.Z.nativeKeyCode -> if (capitalize) 'Z' else 'z'
    // In this layout the shifted variant of the punctuation keys is the US shifted symbol rather
    // than an uppercase letter. For example, LeftBracket gives '[' unshifted and '{' when
    // capitalize is true.
    Key.LeftBracket.nativeKeyCode -> if (capitalize) '{' else '['
    Key.Semicolon.nativeKeyCode -> if (capitalize) ':' else ';'
    Key.Apostrophe.nativeKeyCode -> if (capitalize) '"' else '\''
    // This is the last mapped key. Any other code returns null, so digits, space and control keys
    // produce no character from this function.
    Key.Minus.nativeKeyCode -> if (capitalize) '_' else '-'
    else -> null
}

/**
 * knownValue is null when the wrapped key is not a MessageKey constant this client knows. The when
 * is an expression over a nullable enum, so the compiler requires a branch for null and for every
 * constant. Adding a MessageKey constant therefore fails to compile until both this function and
 * the English one get a branch.
 */
fun deTranslationsServerMessageKey(messageKey: EnumWrapper<MessageKey>) = when (messageKey.knownValue) {
    // An unrecognised key is shown as its raw unknownValue, untranslated. The !! makes a wrapper
    // with both values null throw NullPointerException, so callers must pass a wrapper that
    // carries unknownValue whenever knownValue is null.
    null -> messageKey.unknownValue!!
    MessageKey.CASHIER_NOT_FOUND -> "Kassierer nicht gefunden."
    MessageKey.GENERAL_ERROR -> "Allgemeiner Fehler."
    MessageKey.MISSING_PERMISSION -> "Fehlende Berechtigungen."
    MessageKey.MISSING_FIELDS -> "Fehlende Felder."
    MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT -> "Zahlungsbetrag überschreitet Grenzwert."
    MessageKey.PAYMENT_FAILED -> "Zahlung fehlgeschlagen."
    MessageKey.PAYMENT_NOT_FOUND -> "Zahlung nicht gefunden."
    MessageKey.PAYMENT_METHOD_REQUIRES_CUSTOMER -> "Zahlungsmethode erfordert Kunde."
    MessageKey.PAYOUT_WITHOUT_GIVEN_AMOUNT -> "Auszahlung ohne angegebenen Betrag."
    MessageKey.NO_CHANGE_ALLOWED -> "Keine Änderung erlaubt."
    MessageKey.SALES_TRANSACTION_ALREADY_CANCELED -> "Verkaufstransaktion bereits abgebrochen."
    MessageKey.SALES_TRANSACTION_ALREADY_LOCKED -> "Verkaufstransaktion ist bereits gesperrt."
    MessageKey.SALES_TRANSACTION_UNABLE_TO_LOCK -> "Verkaufstransaktion kann nicht gesperrt werden."
    MessageKey.SALES_TRANSACTION_UNABLE_TO_UNLOCK -> "Verkaufstransaktion kann nicht entsperrt werden."
    MessageKey.SALES_TRANSACTION_NOT_FOUND -> "Verkaufstransaktion nicht gefunden."
    MessageKey.SALE_NOT_FOUND -> "Verkauf nicht gefunden."
    // The text names the user-facing situation, a scanned code that matched nothing, rather than
    // the key name. The English function uses the same wording, so both languages report a failed
    // lookup as an unknown code.
    MessageKey.PRODUCT_NOT_FOUND -> "Gescannter Code unbekannt."
    MessageKey.PRICE_NOT_CHANGEABLE -> "Preis ist nicht änderbar."
    MessageKey.NOT_SUPPORTED -> "Nicht unterstützt."
    MessageKey.PAYMENT_AUTHORIZATION_FAILED -> "Zahlungsautorisierung fehlgeschlagen."
    MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY -> "Gerät nicht richtig initialisiert."
    MessageKey.ACCOUNT_NOT_FOUND -> "Konto nicht gefunden."
    MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND -> "Kontotransaktion nicht gefunden."
    MessageKey.PAYMENT_ADJUSTMENT_FAILED -> "Zahlungsanpassung fehlgeschlagen."
    MessageKey.PAYMENT_TIP_FAILED -> "Zahlungshinweis fehlgeschlagen."
    MessageKey.PAYMENT_REVERSAL_FAILED -> "Zahlungsstornierung fehlgeschlagen."
    MessageKey.DEVICE_NOT_FOUND -> "Gerät nicht gefunden."
    MessageKey.VERIFICATION_FAILED -> "Verifizierung fehlgeschlagen."
    MessageKey.CUSTOMER_NOT_FOUND -> "Kunde nicht gefunden."
    MessageKey.CUSTOMER_GROUP_NOT_FOUND -> "Kundengruppe nicht gefunden."
    MessageKey.FISCAL_GENERAL_ERROR -> "Allgemeiner Fiskalfehler."
    MessageKey.FISCAL_NO_CONFIG_FOUND -> "Keine Fiskalkonfiguration gefunden."
    MessageKey.FISCAL_SWISSBIT_INSTALL_FAILED -> "Fiskal Swissbit-Installation fehlgeschlagen."
    MessageKey.FISCAL_NO_UNIT_CONNECTED -> "Keine Fiskaleinheit erkannt."
    MessageKey.FISCAL_FAIL_TO_UPDATE_BACKOFFICE -> "Fiskal konnte Backoffice nicht aktualisieren."
    MessageKey.FISCAL_PRE_CONFIG_MISSING_OR_INCOMPLETE -> "Fiskalvorkonfiguration fehlt oder ist unvollständig."
    MessageKey.VOUCHER_NOT_FOUND -> "Gutschein nicht gefunden."
    MessageKey.VOUCHER_CONFIGURATION_NOT_FOUND -> "Gutscheinkonfiguration nicht gefunden."
    MessageKey.VOUCHER_TRANSACTION_NOT_FOUND -> "Gutscheintransaktion nicht gefunden."
    MessageKey.POS_NOT_FOUND -> "Kasse nicht gefunden."
    // The branch for Z_COUNT_NOT_EQUAL keeps the letter Z in the German text. The English text
    // does the same, so this constant reads alike in both languages.
    MessageKey.Z_COUNT_NOT_EQUAL -> "Z-Anzahl nicht gleich."
    MessageKey.STUDIO_NOT_ACCESSIBLE -> "KORONA.studio nicht zugänglich."
    MessageKey.FISCAL_SERVICE_NOT_SUPPORTED -> "Fiskaldienst wird nicht unterstützt."
    MessageKey.FISCAL_UNIT_IN_SELF_TEST -> "Fiskaleinheit im Selbsttest."
    MessageKey.ACTION_REQUIRES_PAYMENT_STATE -> "Aktion benötigt Bezahlungsstatus."
    MessageKey.ACTION_REQUIRES_BOOKING_STATE -> "Aktion benötigt Buchungsstatus."
    MessageKey.ADDITIONAL_INFO_TYPE_NOT_FOUND -> "Zusatzinformationstyp nicht gefunden."
    MessageKey.CANNOT_PARK_EMPTY_SALES_TRANSACTION -> "Eine leere Transaktion kann nicht geparkt werden."
    MessageKey.STOCK_ORDER_NOT_FOUND -> "Lagerbestellung nicht gefunden."
    MessageKey.ONLY_PARTIAL_AMOUNT_OF_ITEMS_ADDED -> "Nur Teilmenge der Artikel hinzugefügt."
    MessageKey.STORE_ORDER_CANNOT_BE_EMPTY -> "Shop-Bestellung darf nicht leer sein."
    // The text drops the sales-transaction part of the key name and shows only that payment is
    // needed. The English branch is shortened in the same way.
    MessageKey.SALES_TRANSACTION_PAYMENT_REQUIRED -> "Zahlung erforderlich."
    MessageKey.RETURN_ITEM_QUANTITY_OVERFLOW -> "Überschreitung der Menge des zurückgegebenen Artikels."
    // The bundle part of the key name does not appear in the text, so the user sees a general
    // "sale not modifiable" message. SALE_NOT_FOUND uses a similar short sale wording.
    MessageKey.SALE_BUNDLE_NOT_MODIFIABLE -> "Verkauf nicht änderbar."
    MessageKey.CASH_COUNTING_OUT_OF_BOUNDS -> "Bargeldzählung außerhalb der Grenzen."
    MessageKey.ACCOUNT_TRANSACTION_NOT_MODIFIABLE -> "Kontenbuchung nicht änderbar."
    MessageKey.NO_PRINTER_FOUND -> "Keinen Drucker gefunden."
    MessageKey.CASH_DRAWER_STILL_OPEN -> "Kassenschublade ist noch offen."
    MessageKey.CUSTOMER_ORDER_NOT_FOUND -> "Kundenbestellung nicht gefunden."
    MessageKey.IMAGE_MALFORMED -> "Bild fehlerhaft."
    MessageKey.QUANTITY_NOT_CHANGEABLE -> "Menge ist nicht änderbar."
    MessageKey.MORE_SERIAL_NUMBERS_REQUIRED -> "Mehr Seriennummern erforderlich."
    MessageKey.POS_OFFLINE -> "Kasse ist offline."
    MessageKey.TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION -> "Verkaufstransaktion von Zielkasse ist nicht leer."
    MessageKey.PAYMENT_METHOD_NOT_FOUND -> "Zahlungsmethode nicht gefunden."
    MessageKey.END_OF_DAY_STATEMENT_NOT_FOUND -> "Tagesabschluss nicht gefunden."
    MessageKey.PLUGIN_API_ACTION_NOT_SUPPORTED -> "Nicht unterstützte Plugin Api Aktion."
    MessageKey.PLUGIN_API_ACTION_FAILED -> "Plugin Api Aktion fehlgeschlagen."
    MessageKey.PRICE_OUT_OF_BOUNDS -> "Preis außerhalb des erlaubten Bereiches."
    MessageKey.POS_PROFILE_NOT_FOUND -> "Kassenprofil nicht gefunden."
    MessageKey.POS_PROFILE_NOT_IN_ALTERNATIVES -> "Kassenprofil nicht in den definierten Alternativen."
    MessageKey.EXTERNAL_SYSTEM_CALL_FAILED -> "Externe Systemaufruf fehlgeschlagen."
    MessageKey.ECONOMIC_ZONE_NOT_FOUND -> "Wirtschaftsraum nicht gefunden."
    MessageKey.VOUCHER_ALREADY_REDEEMED -> "Gutschein bereits eingelöst."
    MessageKey.AUTH_FAILED -> "Authentifizierung fehlgeschlagen."
    MessageKey.PRODUCT_SALE_BLOCKED -> "Produktverkauf gesperrt."
    // This is the final constant branch. Together with the null branch it makes the expression
    // exhaustive, and the result type is String because every branch yields a String.
    MessageKey.PRODUCER_EXECUTION_FAILED -> "Erzeuger Ausführung fehlgeschlagen."
}

/**
 * The branches follow the same order as the German function. Order does not affect the result,
 * because each branch matches exactly one constant, but keeping the order helps when comparing the
 * two functions line by line.
 */
fun enTranslationsServerMessageKey(messageKey: EnumWrapper<MessageKey>) = when (messageKey.knownValue) {
    // The English function passes unknown keys through in the same way as the German one. The same
    // raw text therefore appears whatever the language, and the same NullPointerException rule
    // holds when unknownValue is null.
    null -> messageKey.unknownValue!!
    MessageKey.CASHIER_NOT_FOUND -> "Cashier not found."
    MessageKey.GENERAL_ERROR -> "General error."
    MessageKey.MISSING_PERMISSION -> "Missing permissions."
    MessageKey.MISSING_FIELDS -> "Missing fields."
    MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT -> "Payment amount exceeds limit."
    MessageKey.PAYMENT_FAILED -> "Payment failed."
    MessageKey.PAYMENT_NOT_FOUND -> "Payment not found."
    MessageKey.PAYMENT_METHOD_REQUIRES_CUSTOMER -> "Payment method requires customer."
    MessageKey.PAYOUT_WITHOUT_GIVEN_AMOUNT -> "Payout without specified amount."
    MessageKey.NO_CHANGE_ALLOWED -> "No change allowed."
    MessageKey.SALES_TRANSACTION_ALREADY_CANCELED -> "Sales transaction already canceled."
    MessageKey.SALES_TRANSACTION_ALREADY_LOCKED -> "Sales transaction is already locked."
    MessageKey.SALES_TRANSACTION_UNABLE_TO_LOCK -> "Sales transaction cannot be locked."
    MessageKey.SALES_TRANSACTION_UNABLE_TO_UNLOCK -> "Sales transaction cannot be unlocked."
    MessageKey.SALES_TRANSACTION_NOT_FOUND -> "Sales transaction not found."
    MessageKey.SALE_NOT_FOUND -> "Sale not found."
    // The wording matches the German "scanned code unknown" text rather than saying product not
    // found. A search for "product" in the user-facing strings will not find this message.
    MessageKey.PRODUCT_NOT_FOUND -> "Scanned code unknown."
    MessageKey.PRICE_NOT_CHANGEABLE -> "Price cannot be changed."
    MessageKey.NOT_SUPPORTED -> "Not supported."
    MessageKey.PAYMENT_AUTHORIZATION_FAILED -> "Payment authorization failed."
    MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY -> "Device not initialized properly."
    MessageKey.ACCOUNT_NOT_FOUND -> "Account not found."
    MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND -> "Account transaction not found."
    MessageKey.PAYMENT_ADJUSTMENT_FAILED -> "Payment adjustment failed."
    MessageKey.PAYMENT_TIP_FAILED -> "Payment tip failed."
    MessageKey.PAYMENT_REVERSAL_FAILED -> "Payment reversal failed."
    MessageKey.DEVICE_NOT_FOUND -> "Device not found."
    MessageKey.VERIFICATION_FAILED -> "Verification failed."
    MessageKey.CUSTOMER_NOT_FOUND -> "Customer not found."
    MessageKey.CUSTOMER_GROUP_NOT_FOUND -> "Customer group not found."
    MessageKey.FISCAL_GENERAL_ERROR -> "Fiscal general error."
    MessageKey.FISCAL_NO_CONFIG_FOUND -> "Fiscal no config found."
    MessageKey.FISCAL_SWISSBIT_INSTALL_FAILED -> "Fiscal Swissbit install failed."
    MessageKey.FISCAL_NO_UNIT_CONNECTED -> "Fiscal no unit detected."
    MessageKey.FISCAL_FAIL_TO_UPDATE_BACKOFFICE -> "Fiscal fail to update backoffice."
    MessageKey.FISCAL_PRE_CONFIG_MISSING_OR_INCOMPLETE -> "Fiscal pre config missing or incomplete."
    MessageKey.VOUCHER_NOT_FOUND -> "Voucher not found."
    MessageKey.VOUCHER_CONFIGURATION_NOT_FOUND -> "Voucher configuration not found."
    MessageKey.VOUCHER_TRANSACTION_NOT_FOUND -> "Voucher transaction not found."
    MessageKey.POS_NOT_FOUND -> "Point of sale not found."
    MessageKey.Z_COUNT_NOT_EQUAL -> "Z count not equal."
    MessageKey.STUDIO_NOT_ACCESSIBLE -> "KORONA.studio not accessible."
    MessageKey.FISCAL_SERVICE_NOT_SUPPORTED -> "Fiscal service not supported."
    MessageKey.FISCAL_UNIT_IN_SELF_TEST -> "Fiscal unit in self test."
    MessageKey.ACTION_REQUIRES_PAYMENT_STATE -> "Action requires payment state."
    MessageKey.ACTION_REQUIRES_BOOKING_STATE -> "Action requires booking state."
    MessageKey.ADDITIONAL_INFO_TYPE_NOT_FOUND -> "Additional info type not found."
    MessageKey.CANNOT_PARK_EMPTY_SALES_TRANSACTION -> "Cannot park empty sales transaction."
    MessageKey.STOCK_ORDER_NOT_FOUND -> "Stock order not found."
    MessageKey.ONLY_PARTIAL_AMOUNT_OF_ITEMS_ADDED -> "Only partial amount of items added."
    MessageKey.STORE_ORDER_CANNOT_BE_EMPTY -> "Store order cannot be empty."
    MessageKey.SALES_TRANSACTION_PAYMENT_REQUIRED -> "Payment required."
    MessageKey.RETURN_ITEM_QUANTITY_OVERFLOW -> "Return item quantity overflow."
    MessageKey.SALE_BUNDLE_NOT_MODIFIABLE -> "Sale not modifiable."
    MessageKey.CASH_COUNTING_OUT_OF_BOUNDS -> "Cash counting out of bounds."
    MessageKey.ACCOUNT_TRANSACTION_NOT_MODIFIABLE -> "Account transaction not modifiable."
    MessageKey.NO_PRINTER_FOUND -> "No printer found."
    MessageKey.CASH_DRAWER_STILL_OPEN -> "Cash drawer is still open."
    MessageKey.CUSTOMER_ORDER_NOT_FOUND -> "Customer order not found."
    MessageKey.IMAGE_MALFORMED -> "Image malformed."
    MessageKey.QUANTITY_NOT_CHANGEABLE -> "Quantity cannot be changed."
    MessageKey.MORE_SERIAL_NUMBERS_REQUIRED -> "More serial numbers required."
    // This text spells out "Point of Sale", while the profile messages further down use "POS". The
    // German side uses "Kasse" for all of them.
    MessageKey.POS_OFFLINE -> "Point of Sale is offline."
    MessageKey.TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION -> "Sales transaction of the target POS is not empty."
    MessageKey.PAYMENT_METHOD_NOT_FOUND -> "Payment method not found."
    MessageKey.END_OF_DAY_STATEMENT_NOT_FOUND -> "End of day statement not found."
    MessageKey.PLUGIN_API_ACTION_NOT_SUPPORTED -> "Plugin API action not supported."
    MessageKey.PLUGIN_API_ACTION_FAILED -> "Plugin API action failed."
    MessageKey.PRICE_OUT_OF_BOUNDS -> "Price out of bounds."
    MessageKey.POS_PROFILE_NOT_FOUND -> "POS profile not found."
    MessageKey.POS_PROFILE_NOT_IN_ALTERNATIVES -> "POS profile not in defined alternatives."
    MessageKey.EXTERNAL_SYSTEM_CALL_FAILED -> "External system call failed."
    MessageKey.ECONOMIC_ZONE_NOT_FOUND -> "Economic zone not found."
    MessageKey.VOUCHER_ALREADY_REDEEMED -> "Voucher already redeemed."
    MessageKey.AUTH_FAILED -> "Authentication failed."
    MessageKey.PRODUCT_SALE_BLOCKED -> "Product sale blocked."
    // This is the last constant branch. Any new MessageKey constant must be added here and in the
    // German function so that both expressions stay exhaustive.
    MessageKey.PRODUCER_EXECUTION_FAILED -> "Producer execution failed."
}

/**
 * The parameter is a non-null enum, so there is no null branch and no unknown fallback. The
 * expression must cover all six CauseEnum constants, and adding a constant breaks compilation here
 * and in the English function until both get a branch.
 */
fun deTranslationsAuthResponseFailedCause(cause: AuthResponseFailedSchema.CauseEnum) = when (cause) {
    // Every cause text is about the register itself ("Kasse"), not about a cashier or a user.
    // NOT_FOUND gives the same German text as MessageKey.POS_NOT_FOUND.
    AuthResponseFailedSchema.CauseEnum.NOT_FOUND -> "Kasse nicht gefunden."
    AuthResponseFailedSchema.CauseEnum.NOT_ACTIVE -> "Kasse nicht aktiv."
    AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED -> "Koppeln der Kasse fehlgeschlagen."
    AuthResponseFailedSchema.CauseEnum.ALREADY_COUPLED -> "Kasse ist bereits gekoppelt."
    AuthResponseFailedSchema.CauseEnum.WRONG_POS_TYPE -> "Falscher Kassen Typ."
    // This branch reports that the server refused further coupling attempts because of the rate
    // limit. The text states only that the limit was reached and says nothing about when a new
    // attempt is possible.
    AuthResponseFailedSchema.CauseEnum.COUPLING_RATE_LIMIT -> "Kopplungsratenbegrenzung erreicht."
}

/**
 * The English mirror returns "POS" wording for the same six causes. As in the German function, it
 * takes a non-null cause and has no fallback branch.
 */
fun enTranslationsAuthResponseFailedCause(cause: AuthResponseFailedSchema.CauseEnum) = when (cause) {
    AuthResponseFailedSchema.CauseEnum.NOT_FOUND -> "POS not found."
    AuthResponseFailedSchema.CauseEnum.NOT_ACTIVE -> "POS not active."
    AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED -> "POS coupling failed."
    AuthResponseFailedSchema.CauseEnum.ALREADY_COUPLED -> "POS is already coupled."
    AuthResponseFailedSchema.CauseEnum.WRONG_POS_TYPE -> "Wrong pos type."
    // This is the final branch. With all six constants covered, the when needs no else, and the
    // function's inferred return type is String.
    AuthResponseFailedSchema.CauseEnum.COUPLING_RATE_LIMIT -> "Coupling rate limit reached."
}
