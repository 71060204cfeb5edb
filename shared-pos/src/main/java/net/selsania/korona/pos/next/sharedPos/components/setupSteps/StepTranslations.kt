/*
 * Bundles the setup-step texts into one immutable value, with the error texts in a nested value;
 * both data classes compare by content.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

/**
 * Every constructor parameter is required and non-null, so all texts must be supplied when the
 * object is built.
 */
data class StepTranslations(
    val setupKoronaPosNext: String,
    val enterKoronaStudioBaseUrl: String,
    val applicationPort: String,
    val applicationName: String,
    val posSerialNumber: String,
    val enterKoronaStudioCredentials: String,
    val koronaStudioAccountId: String,
    val koronaStudioApiUser: String,
    val koronaStudioApiPassword: String,
    val hidePassword: String,
    val showPassword: String,
    val welcomeToKoronaPosNext: String,
    val startSetup: String,
    val errorMessages: ErrorMessages,
    val next: String,
    val clear: String,
) {
    /**
     * Held in errorMessages; copy(errorMessages = ...) replaces these four texts and keeps the
     * others.
     */
    data class ErrorMessages(
        val portAlreadyInUse: String,
        val noUnicodeCharacter: String,
        val posSerialNumberNotValid: String,
        val apiV3BaseUrlWrongPrefix: String,
    )
}
