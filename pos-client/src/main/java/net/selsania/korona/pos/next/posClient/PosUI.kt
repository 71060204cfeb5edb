/*
 * Holds the point-of-sale client's whole screen state in one object: the current view and tab,
 * each dialog's model, input text, flags, the loaded configuration and transaction, and handles to
 * the websocket, API client, snackbar and browser window. Each value sits in a Compose
 * MutableState. Composables that read a field's value are recomposed when code elsewhere assigns a
 * new value to it, so one shared instance lets connection, dialog and view code steer the screen
 * by writing to these holders.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.Lyricist
import dev.datlag.kcef.KCEFBrowser
import kotlinx.coroutines.CoroutineScope
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.components.dialog.AdditionalInfoDialog
import net.selsania.korona.pos.next.posClient.components.dialog.AmountDialog
import net.selsania.korona.pos.next.posClient.components.dialog.CashDrawerOpenDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.PaymentDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SerialNumbersDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.posClient.components.dialog.VerificationDialog
import net.selsania.korona.pos.next.posClient.translations.Translations
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.views.posView.main.PosViewVerticalTab
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Only lyricist has no default, so building one needs just a Lyricist, and every other field
 * starts in a fixed state. Views start at PosView.Loading and CurrentView.INIT, the tab at MAIN,
 * and the Boolean flags at false. Each dialog starts from its no-argument instance. Configuration,
 * transaction, base URL, print preview, plugin request, websocket, API client, coroutine scopes,
 * snackbar state and browser start null, so readers must handle null until something assigns them.
 * Only currentPosView is a var: its holder can be swapped, and code still reading the old holder
 * will not see later changes. The data class copy() reuses the same MutableState objects, so a
 * copy and its source share state.
 */
data class PosUI(
    val additionalInfoDialog: MutableState<AdditionalInfoDialog> = mutableStateOf(AdditionalInfoDialog()),
    val amountDialog: MutableState<AmountDialog> = mutableStateOf(AmountDialog()),
    val cashDrawerOpenDialog: MutableState<CashDrawerOpenDialog> = mutableStateOf(CashDrawerOpenDialog()),
    val connectionLostDialog: MutableState<ConnectionLostDialog> = mutableStateOf(ConnectionLostDialog()),
    var currentPosView: MutableState<PosView> = mutableStateOf(PosView.Loading),
    val currentView: MutableState<CurrentView> = mutableStateOf(CurrentView.INIT),
    val errorDialog: MutableState<ErrorDialog> = mutableStateOf(ErrorDialog()),
    val init: MutableState<Boolean> = mutableStateOf(false),
    val lyricist: Lyricist<Translations>,
    val paymentDialog: MutableState<PaymentDialog> = mutableStateOf(PaymentDialog()),
    val posConfiguration: MutableState<PosConfiguration?> = mutableStateOf(null),
    val posInput: MutableState<String> = mutableStateOf(""),
    val posNextBaseUrl: MutableState<String?> = mutableStateOf(null),
    val scanCode: MutableState<Boolean> = mutableStateOf(false),
    val serialNumbersDialog: MutableState<SerialNumbersDialog> = mutableStateOf(SerialNumbersDialog()),
    val settingsDialog: MutableState<SettingsDialog> = mutableStateOf(SettingsDialog()),
    val transaction: MutableState<PosTransaction?> = mutableStateOf(null),
    val printPreview: MutableState<String?> = mutableStateOf(null),
    val pluginApiRequest: MutableState<String?> = mutableStateOf(null),
    val verificationDialog: MutableState<VerificationDialog> = mutableStateOf(VerificationDialog()),
    val websocketCoroutineScope: MutableState<CoroutineScope?> = mutableStateOf(null),
    val showOsk: MutableState<Boolean> = mutableStateOf(false),
    val switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog> = mutableStateOf(
        SwitchActivePosProfileDialog()
    ),
    val creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog> = mutableStateOf(
        CreditAuthorizationMessageDialog()
    ),
    val posWebsocket: MutableState<PosNextWebsocket?> = mutableStateOf(null),
    val posNextAppApiClient: MutableState<PosNextAppApiClient?> = mutableStateOf(null),
    val snackbarHostCoroutineScope: MutableState<CoroutineScope?> = mutableStateOf(null),
    val snackbarHostState: MutableState<SnackbarHostState?> = mutableStateOf(null),
    val currentBrowserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),
    val masterDataUpdating: MutableState<Boolean> = mutableStateOf(false),
    val tabPage: MutableState<PosViewVerticalTab> = mutableStateOf(PosViewVerticalTab.MAIN),
)
