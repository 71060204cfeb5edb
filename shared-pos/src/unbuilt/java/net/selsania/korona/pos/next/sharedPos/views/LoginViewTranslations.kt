/*
 * Carries the login view's labels; only message is optional, defaulting to null.
 */
package net.selsania.korona.pos.next.sharedPos.views

data class LoginViewTranslations(
    val login: String,
    val message: String? = null,
    val pin: String,
    val password: String,
)
