/*
 * Builds the POS top bar: a rounded logo as the title, and a row of status indicators and action
 * buttons that appear according to the state passed in. Values are read from MutableState
 * parameters, so a change to the transaction, configuration, update flag or dialog state
 * recomposes the affected actions. Printing toggles go out over the websocket, while profile
 * switching only writes dialog state for another composable to observe. On desktop, a half-second
 * loop keeps a clock text current.
 */
package net.selsania.korona.pos.next.sharedPos.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.PrintDisabled
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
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
    switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog> = mutableStateOf(SwitchActivePosProfileDialog()),
    masterDataUpdating: MutableState<Boolean> = mutableStateOf(false),

    translations: TopAppBarTranslations,
) {
    // The fully qualified name selects the Material 3 bar, since an unqualified TopAppBar here
    // would resolve to this same function.
    androidx.compose.material3.TopAppBar(
        title = {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .then(logoModifier),
                contentAlignment = Alignment.TopStart
            ) {
                // The outer Box clips before applying logoModifier, and the 40 dp logo is clipped
                // again, so both the container and the image get the 10 dp rounded corners.
                logoImage(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
            }
        },
        actions = {
            if (masterDataUpdating.value) {
                // Shown only while masterDataUpdating is true, with no content description, so
                // screen readers skip it.
                Icon(
                    Icons.Default.CloudSync,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 16.dp)
                )
            }
            transaction.value?.let {
                // The inner it is the cashier name and shadows the transaction; the key icon and
                // name appear only when both cashier and name are non-null.
                it.cashier?.name?.let {
                    Icon(
                        Icons.Default.Key,
                        contentDescription = null,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    // Kept to one unwrapped line with an ellipsis, so a long name cannot push the
                    // buttons that follow out of the row.
                    Text(
                        text = it,
                        modifier = Modifier.padding(end = 8.dp),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // The click leaves local state untouched and sends the inverse of the current
                // flag, with the argument "internal", over the websocket. The icon below changes
                // only when transaction.value arrives with a new automaticPrinting value. If the
                // websocket state is null, the click does nothing.
                IconButton(
                    onClick = {
                        posNextWebsocket.value?.send(
                            SwitchAutomaticPrintingAction(
                                "internal",
                                !it.automaticPrinting
                            )
                        )
                    }
                ) {
                    // Both icon branches use the same content description, so only the glyph tells
                    // the two states apart.
                    if (it.automaticPrinting) {
                        Icon(
                            Icons.Default.Print,
                            contentDescription = translations.print
                        )
                    } else {
                        Icon(
                            Icons.Default.PrintDisabled,
                            contentDescription =translations.print
                        )
                    }
                }
            }
            if (posConfiguration.value?.selectablePosProfiles.isNullOrEmpty().not()) {
                // Shown only when selectablePosProfiles is non-null and non-empty.
                IconButton(
                    onClick = {
                        switchActivePosProfileDialog.value = SwitchActivePosProfileDialog(
                            true,
                        ) {
                            switchActivePosProfileDialog.value = SwitchActivePosProfileDialog(false)
                        }
                    }
                ) {
                    Icon(
                        Icons.Default.Devices,
                        contentDescription = translations.posProfile
                    )
                }
            }
            if (canShowSettings) {
                // The caller decides both visibility and the click action.
                IconButton(
                    onClick = onSettingsClick
                ) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = translations.settings
                    )
                }
            }
            if (isDesktop) {
                // Refreshes the displayed clock periodically
                val currentTime = remember { mutableStateOf(Clock.System.now()) }

                // currentTime is remembered, so the key stays stable and the loop starts once.
                // Compose cancels it at the delay when the clock leaves composition, for example
                // when isDesktop turns false.
                LaunchedEffect(currentTime) {
                    while (true) {
                        delay(500) // Wait for half a second
                        currentTime.value = Clock.System.now() // Update the current time
                    }
                }

                // The time is converted in the system default zone on every recomposition. With
                // 500 ms ticks, the displayed value trails real time by at most about half a
                // second.
                Text(
                    "${
                        currentTime.value.toLocalDateTime(TimeZone.currentSystemDefault())
                            .toLocalFormat(languageTag ?: "")
                    }",
                    modifier = Modifier
                        .padding(
                            start = 8.dp,
                            end = 8.dp,
                        )
                )
            }
        },
    )
}
