/*
 * Shows a modal list of pos profiles taken from the current PosConfiguration: the active one plus
 * the selectable ones, with the active entry's radio button selected. It opens the same way as
 * PosSelectDialog, through a new holder value with state true that a LaunchedEffect copies into
 * local visibility. Clicking a row or its radio button sends a SwitchActivePosProfileAction over
 * the websocket and then calls onDismissRequest, without waiting for any reply. The list is
 * rebuilt from posConfiguration on each recomposition, so a changed active profile shows up once
 * that state updates.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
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
import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SwitchActivePosProfileAction
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Open request for the dialog. As with PosSelectDialog, assign a new copy rather than changing
 * state in place.
 */
data class SwitchActivePosProfileDialog(
    var state: Boolean = false,
    val callBack: ((ActionRequest) -> Unit)? = null
)


/**
 * The dialog never hides itself. visible resets only when switchActivePosProfileDialog receives a
 * new value whose state is false, and the outside-tap dismiss handler is empty.
 */
@Composable
fun SwitchActivePosProfileDialog(
    switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog>,
    translations: SwitchActivePosProfileDialogTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    onDismissRequest: () -> Unit
) {
    /**
     * Updated only by the effect below, never by clicks inside the dialog.
     */
    var visible by remember {
        mutableStateOf(false)
    }

    /**
     * Reruns for every non-equal holder value assigned by the caller.
     */
    LaunchedEffect(switchActivePosProfileDialog.value) {
        visible = switchActivePosProfileDialog.value.state
    }

    if (visible) {
        NoOsk()

        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        onDismissRequest()
                    }
                ) {
                    Text(translations.ok)
                }
            },
            icon = {
                Icon(
                    Icons.Default.Devices,
                    translations.posProfiles
                )
            },
            title = {
                Text(translations.selectPosProfile)
            },
            text = {
                Column {
                    Row {
                        Column {
                            // Null when there is no configuration or no active profile. In that
                            // case filterNotNull drops it and no radio button is selected.
                            val currentPosProfile = posConfiguration.value?.posProfile?.toIdentifier()

                            // Current profile plus the selectable ones, without duplicates, sorted by name
                            val posProfiles = buildList {
                                add(currentPosProfile)
                                addAll(posConfiguration.value?.selectablePosProfiles ?: emptyList())
                            }
                                .filterNotNull()
                                .distinct()
                                .sortedBy { it.name }

                            // Example: active A plus selectable [B, A] yields rows A, B with A
                            // selected, as long as the converted active profile equals the
                            // selectable entry for A.
                            posProfiles.forEach { posProfile ->
                                HorizontalDivider()

                                ListItem(
                                    headlineContent = {
                                        Text(
                                            posProfile.name,
                                            Modifier.padding(start = 8.dp)
                                        )
                                    },
                                    modifier = Modifier
                                        .clickable {
                                            // Clicking the already active profile also sends the
                                            // switch action again.
                                            switchPosProfile(posNextWebsocket.value, posProfile, onDismissRequest)
                                        },
                                    trailingContent = {
                                        RadioButton(
                                            selected = posProfile == currentPosProfile,
                                            onClick = {
                                                switchPosProfile(posNextWebsocket.value, posProfile, onDismissRequest)
                                            }
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Sends the request and dismisses immediately. With no websocket, nothing is sent, but
 * onDismissRequest still runs.
 */
private fun switchPosProfile(
    posNextWebsocket: PosNextWebsocket?,
    posProfile: Identifier,
    onDismissRequest: () -> Unit
) {
    // Only the profile's id goes into the reference; its name and number are not sent.
    posNextWebsocket?.send(SwitchActivePosProfileAction("internal", Reference.Id(posProfile.id)))

    onDismissRequest()
}

/**
 * Maps the fields by position, so the order id, name, number must match Identifier's constructor.
 */
private fun PosProfile.toIdentifier(): Identifier = Identifier(id, name, number)
