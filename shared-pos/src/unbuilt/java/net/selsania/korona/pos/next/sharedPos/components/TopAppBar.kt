/*
 * Builds the point-of-sale top bar: a logo in the title slot and a row of status and action icons
 * driven by the shared MutableState holders the caller passes in. The bar mostly reads state,
 * except for two places. The print toggle sends a SwitchAutomaticPrintingAction over the websocket
 * and leaves the transaction as it is. The profile button replaces the dialog state held in
 * switchActivePosProfileDialog. On desktop, a coroutine updates a remembered Instant so the clock
 * text recomposes.
 */
package net.selsania.korona.pos.next.sharedPos.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.PrintDisabled
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.SwitchAutomaticPrintingAction
import net.selsania.korona.pos.next.shared.utils.logoImage
import net.selsania.korona.pos.next.shared.utils.toLocalFormat
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * The actions appear in the order written: sync icon, cashier, print toggle, profile switch,
 * settings and then the clock. Each one is shown or hidden by its own state or flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopAppBar(
    transaction: MutableState<PosTransaction?>,
    showOsk: MutableState<Boolean>,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    canShowSettings: Boolean,
    onSettingsClick: () -> Unit,
    canShowKeyboard: Boolean,
    onKeyboardClick: () -> Unit,
    isDesktop: Boolean,
    languageTag: String? = null,
    logoModifier: Modifier = Modifier,
    posConfiguration: MutableState<PosConfiguration?>,
    switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog> = mutableStateOf(
        value = SwitchActivePosProfileDialog()
    ),
    masterDataUpdating: MutableState<Boolean> = mutableStateOf(
        value = false
    ),
) {
    // The logoModifier is applied after the rounded clip, so any click or size it adds works
    // inside the clipped box.
    TopAppBar(
        title = {
            Box(
                modifier = Modifier.clip(shape = RoundedCornerShape(10.dp)).then(logoModifier),
                contentAlignment = Alignment.TopStart
            ) {
                logoImage(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
            }
        },
        actions = {
            if (masterDataUpdating.value) {
                // Shown only while masterDataUpdating is true. It has no content description, so
                // screen readers skip it.
                Icon(
                    imageVector = Icons.Default.CloudSync,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 16.dp)
                )
            }

            transaction.value?.let { transaction ->
                transaction.cashier?.name?.let { cashier ->
                    Icon(
                        imageVector = Icons.Default.Key,
                        contentDescription = null,
                        modifier = Modifier.padding(end = 8.dp)
                    )

                    // The cashier name is cut to one ellipsized line, so a long name cannot push
                    // the buttons after it off the bar.
                    Text(
                        text = cashier,
                        modifier = Modifier.padding(end = 8.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }

                // The lambda is keyed on the PosTransaction object, so each new transaction value
                // gets a fresh lambda with its own automaticPrinting flag. Without that key, a
                // click could send a stale toggle value.
                val onSwitchAutomaticPrintModeClicked = remember(
                    posNextWebsocket,
                    transaction
                ) {
                    {
                        // The websocket is read at click time, so a later socket is used even
                        // though the key is only the holder. If it is null, the click does
                        // nothing. For example, a transaction with automaticPrinting true sends
                        // false.
                        posNextWebsocket.value?.send(
                            SwitchAutomaticPrintingAction(
                                tenant = "internal",
                                automaticPrinting = !transaction.automaticPrinting
                            )
                        )
                    }
                }

                IconButton(
                    onClick = onSwitchAutomaticPrintModeClicked,
                ) {
                    // The icon reflects only the transaction's flag, so it changes only once an
                    // updated transaction is put into transaction.value. It does not change on the
                    // click itself.
                    if (transaction.automaticPrinting) {
                        Icon(
                            imageVector = Icons.Default.Print,
                            contentDescription = "Print"
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.PrintDisabled,
                            contentDescription = "Print"
                        )
                    }
                }
            }

            run {
                // Comparing against true covers both a null configuration and a null profile list,
                // so the button is hidden in each of those cases as well as for an empty list.
                if (posConfiguration.value?.selectablePosProfiles?.isNotEmpty() == true) {
                    val onSwitchPosProfileClick = remember(switchActivePosProfileDialog) {
                        {
                            // Opening the dialog replaces the whole state object. Its onConfirm
                            // puts back a hidden instance with the default callback, so each open
                            // creates a new confirm handler.
                            switchActivePosProfileDialog.value = SwitchActivePosProfileDialog(
                                visible = true,
                                onConfirm = {
                                    switchActivePosProfileDialog.value = SwitchActivePosProfileDialog(
                                        visible = false
                                    )
                                }
                            )
                        }
                    }

                    IconButton(
                        onClick = onSwitchPosProfileClick,
                        content = {
                            Icon(
                                imageVector = Icons.Default.ViewList,
                                contentDescription = "Switch Active POS Profile",
                            )
                        }
                    )
                }
            }

            if (canShowSettings) {
                // Navigation is left to the caller's onSettingsClick; this bar only decides
                // whether the button is visible.
                IconButton(
                    onClick = onSettingsClick,
                    content = {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "Settings"
                        )
                    }
                )
            }

            if (isDesktop) {
                // The Instant lives in remembered state, so updating it recomposes only readers of
                // its value and does not restart the effect below.
                val currentTime = remember {
                    mutableStateOf(value = Clock.System.now())
                }

                // Refreshes the displayed clock every 500 ms
                LaunchedEffect(
                    key1 = currentTime
                ) {
                    // The loop runs until the effect leaves composition, for example when
                    // isDesktop turns false. Cancelling the coroutine at delay ends it.
                    while (true) {
                        delay(500)
                        currentTime.value = Clock.System.now()
                    }
                }

                // A null languageTag becomes an empty string before it is passed as the locale.
                // The time is converted using the system default zone read at each recomposition.
                Text(
                    text = currentTime.value.toLocalDateTime(
                        timeZone = TimeZone.currentSystemDefault()
                    ).toLocalFormat(
                        locale = languageTag.orEmpty(),
                    ),
                    modifier = Modifier
                        .padding(end = 8.dp, start = 8.dp)
                )
            }
        }
    )
}
