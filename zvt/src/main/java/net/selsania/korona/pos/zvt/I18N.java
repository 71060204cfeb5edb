/*
 * Supplies localized text for protocol codes and library messages from seven resource bundles, all
 * loaded once for the JVM default locale. Callers reach the single instance through get(). Plain
 * lookups pass the key straight to ResourceBundle.getString, which throws MissingResourceException
 * for an absent key. The getUnknown variants read each bundle's "unknown" pattern instead and fill
 * it through MessageFormat, with the given code as the only argument.
 */
package net.selsania.korona.pos.zvt;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class I18N {

    /**
     * Built eagerly when the class initializes, so a missing bundle fails on first use of the
     * class. The locale is fixed at that point, and later changes to the default locale have no
     * effect.
     */
    private static final I18N INSTANCE = new I18N(Locale.getDefault());

    private static final String UNKNOWN = "unknown";

    private final ResourceBundle bitmapssBundle;
    private final ResourceBundle cardTypeBundle;
    private final ResourceBundle errorCodesBundle;
    private final ResourceBundle intermediateStatusBundle;
    private final ResourceBundle messagesBundle;
    private final ResourceBundle tagsBundle;
    private final ResourceBundle terminalStatusBundle;

    /**
     * A missing base name makes getBundle throw, so every one of these names must resolve on the
     * class path.
     */
    private I18N(Locale locale) {
        messagesBundle = ResourceBundle.getBundle("libzvt-messages", locale);
        errorCodesBundle = ResourceBundle.getBundle("libzvt-errorcodes", locale);
        bitmapssBundle = ResourceBundle.getBundle("libzvt-bitmaps", locale);
        tagsBundle = ResourceBundle.getBundle("libzvt-tags", locale);
        intermediateStatusBundle = ResourceBundle.getBundle("libzvt-intermediatestatus", locale);
        terminalStatusBundle = ResourceBundle.getBundle("libzvt-terminalstatus", locale);
        cardTypeBundle = ResourceBundle.getBundle("libzvt-cardtype", locale);
    }

    public String getBitmapDescription(String bitmap) {
        return bitmapssBundle.getString(bitmap);
    }

    public String getCardtypeDescription(String cardtypeCode) {
        return cardTypeBundle.getString(cardtypeCode);
    }

    public String getErrorCodeDescription(String erroCode) {
        return errorCodesBundle.getString(erroCode);
    }

    public String getIntermediateStatusDescription(String state) {
        return intermediateStatusBundle.getString(state);
    }

    public String getInvalidDataUnitExceptionMessage() {
        return messagesBundle.getString("invalidDataUnitExceptionMessage");
    }

    public String getTagDescription(String tag) {
        return tagsBundle.getString(tag);
    }

    public String getTerminalStatusCodeDescription(String statusCode) {
        return terminalStatusBundle.getString(statusCode);
    }

    public String getTransportCommunicationExceptionMessage() {
        return messagesBundle.getString("transportCommunicationExceptionMessage");
    }

    public String getUnexpectedDisconnectMessage() {
        return messagesBundle.getString("unexpectedDisconnectMessage");
    }

    public String getUnexpectedTerminalMessageExceptionMessage() {
        return messagesBundle.getString("unexpectedTerminalMessageExceptionMessage");
    }

    public String getUnknownCardtypeDescription(String cardtypeCode) {
        // For code "99", the card type bundle's "unknown" pattern is formatted with "99" as its
        // only argument.
        return MessageFormat.format(cardTypeBundle.getString(UNKNOWN), cardtypeCode);
    }

    public String getUnknownErrorCodeDescription(String erroCode) {
        return MessageFormat.format(errorCodesBundle.getString(UNKNOWN), erroCode);
    }

    public String getUnknownIntermediateStatusDescription(String statusCode) {
        return MessageFormat.format(intermediateStatusBundle.getString(UNKNOWN), statusCode);
    }

    public String getUnknownTerminalStatusCodeDescription(String statusCode) {
        return MessageFormat.format(terminalStatusBundle.getString(UNKNOWN), statusCode);
    }

    /**
     * Returns the same instance on every call, and no other locale can be requested.
     */
    public static I18N get() {
        return INSTANCE;
    }
}
