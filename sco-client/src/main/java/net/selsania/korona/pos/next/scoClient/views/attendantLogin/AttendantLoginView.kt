/*
 * Shows the attendant login screen by handing localized labels, a cashier authorization action,
 * the websocket and the base URL to the shared LoginView. If ScoUI holds no pending action, one is
 * created and stored first.
 */
package net.selsania.korona.pos.next.scoClient.views.attendantLogin

import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import cafe.adriel.lyricist.LocalStrings

import io.github.aakira.napier.Napier

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.createAuthorizeCashierAction
import net.selsania.korona.pos.next.sharedPos.views.LoginView
import net.selsania.korona.pos.next.sharedPos.views.LoginViewTranslations

@Composable
fun BoxWithConstraintsScope.AttendantLoginView(scoUI: ScoUI, maxWidth: Dp) {
    val currentView = scoUI.currentView.value
    val strings = LocalStrings.current
    // Labels come from the current Lyricist strings, so they follow the active locale.
    val translations = LoginViewTranslations(
        strings.attendantLogin,
        strings.attendantLoginMessage,
        strings.pin,
        strings.password,
        strings.clear
    )

    // Without a pending action, create a new one and store it on the UI state
    var acaction = scoUI.currentAuthorizeCashierAction.value
    if (acaction == null) {
        Napier.w("AttendantLogin: AuthorizeCashierAction was not set.")
        acaction = createAuthorizeCashierAction()
        // Storing it lets later recompositions reuse this action instead of creating another.
        scoUI.currentAuthorizeCashierAction.value = acaction
    }

    // The base URL goes in as a new state object on each composition, with null turned into an
    // empty string.
    currentView.LoginView(
        translations,
        acaction,
        scoUI.posNextWebsocket,
        mutableStateOf(scoUI.posNextBaseUrl.value.orEmpty()),
        maxWidth
    )
}
