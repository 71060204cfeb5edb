/*
 * Renders three settings pages as Compose UI: a debugging list of stored websocket messages, the
 * device list of the active POS profile with per-device actions, and a version page. Each page
 * takes a translations holder for its texts. The device and info pages read MutableState holders
 * owned by the caller (API client, base URL, configuration, snackbar scope and state), so they
 * recompose when those values change. Device buttons launch two coroutines on the caller's
 * snackbar scope, one for the snackbar and one for the request; if that scope is null, a click
 * does nothing.
 */
package net.selsania.korona.pos.next.sharedPos.views.settings.categories

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.client.shared.utils.Version
import net.selsania.korona.pos.next.model.app.message.DeviceConfiguration
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashDrawer
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCashierLock
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCreditAuthorizationTerminal
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationCustomerDisplay
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationLossPrevention
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationMobileBarcodeReader
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationPrinter
import net.selsania.korona.pos.next.model.app.message.DeviceConfigurationSignalLight
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.utils.toLocalFormat
import net.selsania.korona.pos.next.sharedPos.utils.messageHistory

/**
 * currentLanguageTag is handed to toLocalFormat, so timestamps follow the app language rather than
 * the system locale.
 */
data class SettingsCategoryDebuggingTranslations(
    val showMore: String,
    val showLess: String,
    val currentLanguageTag: String,
)

/**
 * Each label is shown followed by ": " and the version string.
 */
data class SettingsCategoryInfoTranslations(
    val clientVersion: String,
    val serverVersion: String,
)

/**
 * The last websocket messages (messageHistory), newest first; each entry opens to its full content.
 */
@Composable
fun SettingsCategoryDebugging(translations: SettingsCategoryDebuggingTranslations) {
    LazyColumn(Modifier.fillMaxWidth()) {
        // remember is keyed on the entry, so a row's expanded flag resets to false when a
        // different history entry is composed in that slot.
        items(messageHistory) { history ->
            var expanded by remember(history) { mutableStateOf(false) }
            // A collapsed row passes null as supportingContent, so ListItem leaves that slot out
            // and the message's toString is only built while the row is open.
            ListItem(
                overlineContent = {
                    Text(history.timestamp.toLocalDateTime(TimeZone.currentSystemDefault()).toLocalFormat(translations.currentLanguageTag, displaySeconds = true))
                },
                headlineContent = { Text(history.message::class.simpleName.orEmpty()) },
                supportingContent = if (expanded) {
                    { Text(history.message.toString()) }
                } else null,
                trailingContent = {
                    TextButton(onClick = { expanded = !expanded }) {
                        // The button text swaps between the two translations to match the current
                        // expanded state.
                        Text(if (expanded) translations.showLess else translations.showMore)
                    }
                },
            )
            HorizontalDivider()
        }
    }
}

/**
 * The devices of the active POS profile, with a test page for printers and the end of day for
 * payment terminals.
 */
@Composable
fun SettingsCategoryDeviceConfigurations(
    translations: SettingsCategoryDeviceConfigurationsTranslations,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posNextBaseUrl: MutableState<String?>,
    posConfiguration: MutableState<PosConfiguration?>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    posTransaction: MutableState<PosTransaction?>,
) {
    // A null configuration, profile or device collection gives an empty list, so only the heading
    // row is shown.
    val devices = posConfiguration.value?.posProfile?.deviceProfileConfigurations.orEmpty()
    LazyColumn(Modifier.fillMaxWidth()) {
        // The heading is a separate lazy item placed before all device rows.
        item {
            Text(translations.currentConfigurationFromKoronaStudio, Modifier.padding(8.dp))
        }
        // The devices are turned into a List for this items overload, and each becomes one row.
        items(devices.toList()) { device ->
            ListItem(
                headlineContent = { Text(device.label(translations)) },
                supportingContent = if (device.defaultDevice) {
                    { Text(translations.defaultDevice) }
                } else null,
                trailingContent = {
                    when (device) {
                        is DeviceConfigurationPrinter -> OutlinedButton(onClick = {
                            snackbarHostCoroutineScope.value?.launch { showPrintingTestPageSnackbar(snackbarHostState, translations) }
                            snackbarHostCoroutineScope.value?.launch {
                                // At click time the current base URL is wrapped in a new state,
                                // and a null URL becomes an empty string. This launch runs
                                // alongside the snackbar launch and does not wait for it.
                                sendPrintTestPage(posNextAppApiClient, mutableStateOf(posNextBaseUrl.value.orEmpty()), translations, posTransaction)
                            }
                        }) { Text(translations.printTestPage) }

                        is DeviceConfigurationCreditAuthorizationTerminal -> OutlinedButton(onClick = {
                            snackbarHostCoroutineScope.value?.launch { showPerformingEndOfDaySnackbar(snackbarHostState, translations) }
                            snackbarHostCoroutineScope.value?.launch { sendEndOfDayAction(posNextAppApiClient) }
                        }) { Text(translations.terminalEndOfDay) }

                        else -> {}
                    }
                },
            )
            HorizontalDivider()
        }
    }
}

/**
 * The when has no else branch, so it must cover every DeviceConfiguration subtype. A new subtype
 * will not compile until it has a label here.
 */
private fun DeviceConfiguration.label(translations: SettingsCategoryDeviceConfigurationsTranslations): String = when (this) {
    is DeviceConfigurationBarcodeReader -> translations.barcodeReader
    is DeviceConfigurationCashDrawer -> translations.cashDrawer
    is DeviceConfigurationCashierLock -> translations.cashierLock
    is DeviceConfigurationCreditAuthorizationTerminal -> translations.paymentTerminal
    is DeviceConfigurationCustomerDisplay -> translations.customerDisplay
    is DeviceConfigurationLossPrevention -> translations.lossPrevention
    is DeviceConfigurationMobileBarcodeReader -> translations.mobileBarcodeReader
    is DeviceConfigurationPrinter -> translations.printer
    is DeviceConfigurationSignalLight -> translations.signalLight
}

/**
 * This client's version and the version the server reports at `pos-next/v1/info`.
 */
@Composable
fun SettingsCategoryInfo(
    translations: SettingsCategoryInfoTranslations,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
) {
    // The value stays empty until the request returns, and it also stays empty when there is no
    // client or the call fails.
    var serverVersion by remember { mutableStateOf("") }
    // The effect is keyed on the current client. Setting a new client cancels any pending request
    // and starts another, and a null client yields an empty version.
    LaunchedEffect(posNextAppApiClient.value) {
        // Any exception thrown by the call becomes null, which orEmpty turns into an empty version
        // instead of breaking the page.
        serverVersion = runCatching {
            posNextAppApiClient.value?.info?.getInfo()?.response200Body?.applicationVersion
        }.getOrNull().orEmpty()
    }
    Column(Modifier.padding(8.dp)) {
        // The client's own version is read from Version.APP_VERSION and needs no request.
        Row { Text("${translations.clientVersion}: ${Version.APP_VERSION}") }
        Row { Text("${translations.serverVersion}: $serverVersion") }
    }
}
