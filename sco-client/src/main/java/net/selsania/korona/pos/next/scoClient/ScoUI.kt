/*
 * Holds the self-checkout client's screen state as Compose MutableState holders, so that
 * composables reading any `.value` recompose when it is replaced. One ScoUI instance implements
 * the shared UI contract through currentView and showOsk. Every other field is this client's own
 * state: dialog holders, connection and websocket objects, template server settings, transaction
 * data and browser handles. Callers set a field by assigning its `.value`. checkDialogVisible
 * reduces eight of the dialog holders to one flag that says whether any of them is shown.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.Lyricist
import com.multiplatform.webview.web.WebViewNavigator
import dev.datlag.kcef.KCEFBrowser
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import kotlinx.coroutines.CoroutineScope
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.scoClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.UpdatingDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AdditionalInfoDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AmountDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.SerialNumbersDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.VerificationDialog
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.translations.Translations
import net.selsania.korona.pos.next.scoClient.utils.AttendantConfirmation
import net.selsania.korona.pos.next.scoClient.utils.OnlineTemplateProperties
import net.selsania.korona.pos.next.scoClient.utils.PromotionsBrowserConfiguration
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.UI
import net.selsania.korona.pos.next.shared.utils.DevModeConfig
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Every field except lyricist and devModeConfig has a default, so a caller must supply only those
 * two. Nullable holders start as null until the code that owns them assigns a value, and readers
 * must handle that null. Because this is a data class, copy() passes the same MutableState
 * references into the new instance. A write through either instance therefore shows in both, so
 * state is shared rather than duplicated. currentMissingInformation pairs a single
 * RequestMissingInformationResponse with a list of them. currentAttendantConfirmations starts as
 * an empty list rather than null.
 */
data class ScoUI(
    override val currentView: MutableState<CurrentView> = mutableStateOf(CurrentView.INIT),
    override val showOsk: MutableState<Boolean> = mutableStateOf(false),

    val connectionLostDialog: MutableState<ConnectionLostDialog> = mutableStateOf(
        ConnectionLostDialog(),
    ),

    val errorDialog: MutableState<ErrorDialog> = mutableStateOf(
        ErrorDialog()
    ),
    val settingsDialog: MutableState<SettingsDialog> = mutableStateOf(
        SettingsDialog()
    ),
    val updatingDialog: MutableState<UpdatingDialog> = mutableStateOf(UpdatingDialog()),

    val additionalInfoDialog: MutableState<AdditionalInfoDialog> = mutableStateOf(AdditionalInfoDialog()),
    val amountDialog: MutableState<AmountDialog> = mutableStateOf(AmountDialog()),
    val serialNumbersDialog: MutableState<SerialNumbersDialog> = mutableStateOf(SerialNumbersDialog()),
    val verificationDialog: MutableState<VerificationDialog> = mutableStateOf(VerificationDialog()),

    val storeInitialized: MutableState<Boolean> = mutableStateOf(false),

    val lyricist: Lyricist<Translations>,

    val posConfiguration: MutableState<PosConfiguration?> = mutableStateOf(null),

    val posInput: MutableState<String> = mutableStateOf(""),

    val posNextBaseUrl: MutableState<String?> = mutableStateOf(null),

    val scanCode: MutableState<Boolean> = mutableStateOf(false),

    val transaction: MutableState<PosTransaction?> = mutableStateOf(null),

    val printPreview: MutableState<String?> = mutableStateOf(null),

    val pluginApiRequest: MutableState<String?> = mutableStateOf(null),

    val websocketCoroutineScope: MutableState<CoroutineScope?> = mutableStateOf(null),

    val posNextWebsocket: MutableState<PosNextWebsocket?> = mutableStateOf(null),

    val posNextAppApiClient: MutableState<PosNextAppApiClient?> = mutableStateOf(null),

    val snackbarHostCoroutineScope: MutableState<CoroutineScope?> = mutableStateOf(null),

    val snackbarHostState: MutableState<SnackbarHostState?> = mutableStateOf(null),

    val webViewNavigator: MutableState<WebViewNavigator?> = mutableStateOf(null),

    val scoTemplateUsed: MutableState<UsedTemplate> = mutableStateOf(UsedTemplate.EMBEDDED),

    val scoTemplateOnlineProperties: MutableState<OnlineTemplateProperties?> = mutableStateOf(null),

    val scoTemplateServerUrl: MutableState<String?> = mutableStateOf(null),

    val scoTemplateServer: MutableState<EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>?> = mutableStateOf(null),

    val currentMissingInformation: MutableState<Pair<RequestMissingInformationResponse, List<RequestMissingInformationResponse>>?> = mutableStateOf(null),

    val currentAuthorizeCashierAction: MutableState<RequestMissingInformationResponse.AuthorizeCashierAction?> = mutableStateOf(null),

    val currentAttendantConfirmations: MutableState<List<AttendantConfirmation>> = mutableStateOf(emptyList()),

    val promotionsBrowserConfiguration: MutableState<PromotionsBrowserConfiguration?> = mutableStateOf(null),

    val currentBrowserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),

    val lastFinishedTransaction: MutableState<PosTransaction?> = mutableStateOf(null),

    val switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog> = mutableStateOf(SwitchActivePosProfileDialog()),

    val masterDataUpdating: MutableState<Boolean> = mutableStateOf(false),

    val creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog> = mutableStateOf(CreditAuthorizationMessageDialog()),

    val devModeConfig: DevModeConfig?,

    val isClientPrint: MutableState<Boolean> = mutableStateOf(false),

    ) : UI {

    // Reads only the `state` flag of each dialog holder, so it can be called from a composable and
    // will track those reads. It covers connectionLost, error, settings, updating, additionalInfo,
    // amount, serialNumbers and verification. The holders switchActivePosProfileDialog and
    // creditAuthorizationMessageDialog are not part of this check.
    fun checkDialogVisible(): Boolean {
        // Kotlin's `||` stops at the first true operand, so holders after it are not read in that
        // call. For example, if only amountDialog.state is true, the first five holders are read
        // and the result is true. serialNumbersDialog and verificationDialog are then skipped. If
        // every flag is false, all eight are read and the result is false.
        return connectionLostDialog.value.state ||
            errorDialog.value.state ||
            settingsDialog.value.state ||
            updatingDialog.value.state ||
            additionalInfoDialog.value.state ||
            amountDialog.value.state ||
            serialNumbersDialog.value.state ||
            verificationDialog.value.state
    }
}
