/*
 * Shows a modal dialog that lists the POS profiles the current configuration offers, with the
 * active one marked, and sends a switch request over the websocket when one is picked. Visibility
 * is copied from the dialog state holder into a local flag by a launched effect, so the dialog
 * shows or hides only after that effect runs. Picking a profile by its row or its radio button
 * goes through one helper, which sends the profile id in a switch action and then calls the
 * dismiss callback.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SwitchActivePosProfileAction
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

@Composable
fun SwitchActivePosProfileDialog(
    switchActivePosProfileDialog: MutableState<SwitchActivePosProfileDialog>,
    switchActivePosProfileDialogTranslations: SwitchActivePosProfileDialogTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    onDismissRequest: () -> Unit
) {
    // Local copy of the holder's state flag; it starts false, so the dialog is hidden on the first
    // composition even if the holder's state is already true.
    val visible = remember { mutableStateOf(false) }
    // Keyed on the holder's current value, so the effect reruns only when a value that is not
    // equal to the last one is assigned.
    LaunchedEffect(switchActivePosProfileDialog.value) {
        visible.value = switchActivePosProfileDialog.value.state
    }

    if (visible.value) {
        NoOsk()

        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    onDismissRequest()
                }) {
                    Text(text = switchActivePosProfileDialogTranslations.ok)
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.CreditCardGear,
                    contentDescription = null
                )
            },
            title = {
                Text(switchActivePosProfileDialogTranslations.selectPosProfile)
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Null when there is no configuration or it has no active profile;
                            // converted so it can be merged with the selectable list and compared
                            // to its entries.
                            val currentPosProfile = posConfiguration.value?.posProfile?.toIdentifier()

                            // Example: active A with selectable [B, A] gives [A, B, A]; distinct
                            // drops the second A, and sorting by name yields [A, B]. A null active
                            // profile is removed by filterNotNull.
                            buildList {
                                add(currentPosProfile)
                                addAll(posConfiguration.value?.selectablePosProfiles ?: emptyList())
                            }.filterNotNull().distinct().sortedBy { it.name }.forEach { posProfile ->
                                HorizontalDivider()
                                ListItem(
                                    headlineContent = {
                                        Text(
                                            text = posProfile.name,
                                            modifier = Modifier.padding(start = 8.dp)
                                        )
                                    },
                                    modifier = Modifier.clickable {
                                        // Tapping the row does exactly what the radio button does,
                                        // so either one switches the profile and closes the
                                        // dialog.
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
            })
    }
}

private fun switchPosProfile(
    posNextWebsocket: PosNextWebsocket?,
    posProfile: Identifier,
    onDismissRequest: () -> Unit
) {
    // With no websocket connected, nothing is sent, but the dialog is still dismissed below.
    posNextWebsocket?.send(
        SwitchActivePosProfileAction(
            "internal",
            Reference.Id(
                id = posProfile.id
            )
        )
    )

    // Runs after the send call returns, whether or not a message was sent.
    onDismissRequest()
}

/**
 * Copies only id, name and number, so whether the active profile matches an entry depends on how
 * Identifier equality treats these fields.
 */
private fun PosProfile.toIdentifier(): Identifier {
    return Identifier(
        id = this.id,
        name = this.name,
        number = this.number
    )
}
