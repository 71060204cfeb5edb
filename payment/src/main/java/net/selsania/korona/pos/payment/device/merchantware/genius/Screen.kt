/*
 * Maps the two-digit screen codes carried in XML to named constants through JAXB enum values.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import jakarta.xml.bind.annotation.XmlEnumValue

/**
 * Constants are listed alphabetically, not by code, so ordinal() differs from the code:
 * IDLE_SCREEN, code 00, has ordinal 2.
 */
enum class Screen {
    @XmlEnumValue("11") CANCEL_CONFIRMATION,
    @XmlEnumValue("03") CUSTOM_PAYMENT_COLLECTION,
    @XmlEnumValue("00") IDLE_SCREEN,
    @XmlEnumValue("04") LOOKING_UP_CARD_BIN,
    @XmlEnumValue("02") MAIN_PAYMENT_COLLECTION,
    @XmlEnumValue("07") PROCESSING_PAYMENT,
    @XmlEnumValue("09") PROCESSING_SIGNATURE_CAPTURE,
    @XmlEnumValue("12") RUN_AS_CREDIT_CONFIRMATION,
    @XmlEnumValue("13") SKU_DISPLAY,
    @XmlEnumValue("10") TRANSACTION_RESULT,
    @XmlEnumValue("01") VALIDATING_TRANSPORTKEY,
    @XmlEnumValue("05") WAITING_FOR_AMOUNT_CONFIRMATION,
    @XmlEnumValue("06") WAITING_FOR_PIN_ENTRY,
    @XmlEnumValue("08") WAITING_FOR_SIGNATURE
}
