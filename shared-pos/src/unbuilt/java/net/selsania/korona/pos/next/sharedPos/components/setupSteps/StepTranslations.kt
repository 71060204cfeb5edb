/*
 * Holds a fixed set of text strings for the setup steps as one immutable value, with the error
 * texts grouped in a nested class; both are data classes, so they compare by content and support
 * copy.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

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
) {
    /**
     * Nested so that the error texts always travel inside their parent value and are read through
     * its errorMessages field.
     */
    data class ErrorMessages(
        val portAlreadyInUse: String,
        val noUnicodeCharacter: String,
        val posSerialNumberNotValid: String,
        val apiV3BaseUrlWrongPrefix: String
    )
}
