package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

// Lets the user pick one of the discovered POS servers; picking one stores its address.
@Composable
private fun ServerDialog(
    translations: InitViewTranslations,
    serverDialog: ServerDialog,
    posServerAddress: MutableState<String>
) {
    // Back press or an outside tap clears only this local flag and leaves serverDialog itself
    // untouched. The flag survives recomposition but resets to true if this composable leaves
    // composition and returns.
    var visible by remember { mutableStateOf(true) }
    if (visible) {
        Dialog(onDismissRequest = { visible = false }) {
            Card(shape = RoundedCornerShape(16.dp)) {
                // Unlike dismissal, the close button hides through serverDialog rather than the
                // local flag.
                IconButton({ serverDialog.hide() }, modifier = Modifier.align(Alignment.End)) {
                    Icon(Icons.Default.Close, translations.close)
                }

                // An empty server list shows a warning row instead of an empty card.
                if (serverDialog.servers.isEmpty()) {
                    ListItem(
                        headlineContent = { Text(translations.noPosServerFound) },
                        leadingContent = { Icon(Icons.Default.Warning, translations.warning) }
                    )
                } else {
                    serverDialog.servers.forEach { server ->
                        ListItem(
                            headlineContent = { Text(server.name) },
                            modifier = Modifier.clickable {
                                // Picking a server both hides the dialog and writes the address,
                                // so readers of posServerAddress recompose with the new value.
                                serverDialog.hide()
                                posServerAddress.value = server.address
                            },
                            supportingContent = { Text(server.address) },
                            leadingContent = { Icon(Icons.Default.Dns, translations.server) }
                        )
                    }
                }
            }
        }
    }
}
