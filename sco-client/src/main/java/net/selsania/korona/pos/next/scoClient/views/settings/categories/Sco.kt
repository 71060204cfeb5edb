/*
 * Renders the self-checkout template settings: a button that imports a zip archive as the local
 * template, and a radio-style list of whichever embedded, local and online templates are
 * available. The composable keeps three pieces of remembered state: the list of available
 * templates, a generic confirmation dialog and an actions dialog for a single template entry.
 * Removing a template, or importing over an existing local one, first opens the confirmation
 * dialog, whose confirmAction runs the matching TemplateServer call. The success and failure
 * callbacks then restart the template server and refresh the list through
 * updateAvailableTemplates. Choosing a template writes it to scoUI, persists it in scoStore and
 * restarts TemplateServer, in that order.
 */
package net.selsania.korona.pos.next.scoClient.views.settings.categories

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.updateUsedTemplate
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * Needs the storage directory in every TemplateServer call so that the listing, deleting,
 * importing and restarting all act on the same location.
 */
@Composable
fun CategorySCO(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String
) {
    // The list is queried once when the composable enters composition; afterwards it changes only
    // when updateAvailableTemplates assigns a new value, so any template operation that should
    // show up in the list must end in that call.
    val availableTemplates = remember { mutableStateOf(TemplateServer.getAvailableTemplates(scoUI, storageDir)) }
    // Recomputed on every recomposition; when an online template url is configured, the embedded
    // and local rows below are disabled and only the online entry can be chosen.
    val isOnlineTemplateUrlSet = scoUI.scoTemplateOnlineProperties.value != null

    // Dialog for confirm actions
    val confirmDialog = remember { mutableStateOf(ConfirmDialog()) }
    // One dialog serves both the replace-on-import and remove confirmations; closing it always
    // means assigning a fresh default ConfirmDialog rather than changing fields, because only a
    // new value assigned to the state triggers recomposition.
    if (confirmDialog.value.state) {
        NoOsk()
        AlertDialog(
            onDismissRequest = { confirmDialog.value = ConfirmDialog() },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDialog.value.confirmAction.invoke()
                        confirmDialog.value = ConfirmDialog()
                    }
                ) {
                    // Shown in red to mark the confirm button as the destructive choice in both
                    // uses of this dialog.
                    Text(
                        text = confirmDialog.value.confirmText,
                        color = Color.Red
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmDialog.value = ConfirmDialog() }
                ) {
                    // Dismissing with the cancel button or by tapping outside both reset to a
                    // default ConfirmDialog without running confirmAction.
                    Text(confirmDialog.value.cancelText)
                }
            },
            icon =  confirmDialog.value.icon,
            title = {
                Text(confirmDialog.value.title)
            },
            text = {
                Text(confirmDialog.value.message)
            }
        )
    }

    // Launches the file picker to import a file
    val filePickerLauncher = rememberFilePickerLauncher(
        type = FileKitType.File(extensions = listOf("zip")),
        mode = FileKitMode.Single
    ) { file ->
        file?.let { pickedFile ->
            val action = {
                TemplateServer.deleteType(
                    scoUI,
                    scoStore,
                    storageDir,
                    UsedTemplate.FILE_SYSTEM,
                    {
                        // The import runs on the IO dispatcher in a scope that is not tied to this
                        // composable, so it keeps going even if the settings screen leaves
                        // composition meanwhile.
                        CoroutineScope(Dispatchers.IO).launch {
                            // The remembered list is passed along so that the import can refresh
                            // what this screen shows after it finishes.
                            filePickerAction(pickedFile, storageDir, scoUI, scoStore, availableTemplates)
                        }
                    },
                    {
                        // If removing the old local template fails, the server is restarted anyway
                        // and the list is refreshed whether that restart succeeds or fails, so the
                        // screen matches whatever is left on disk.
                        TemplateServer.restart(
                            scoUI,
                            scoStore,
                            storageDir,
                            {
                                updateAvailableTemplates(availableTemplates, scoUI, storageDir)
                            },
                            {
                                updateAvailableTemplates(availableTemplates, scoUI, storageDir)
                            }
                        )
                        // Called right after restart is started rather than from its callbacks, so
                        // the failure message is not ordered after the restart; the error text
                        // from deleteType is appended in brackets.
                        scoUI.showSnackbar(
                            "${scoUI.lyricist.strings.addTemplateFailed} (${it.message})"
                        )
                    }
                )
            }

            // Queries TemplateServer afresh instead of reading the remembered list, so the replace
            // check reflects current storage even if that list is stale.
            val currentTemplate = TemplateServer.getAvailableTemplates(scoUI, storageDir)
            // Example: with a local template present the user must confirm replacing it; with none
            // present the same action runs at once.
            if (currentTemplate.contains(UsedTemplate.FILE_SYSTEM)) {
                // The confirm action only wraps the action built above, so the confirmed and
                // unconfirmed paths perform the same delete-then-import sequence.
                confirmDialog.value = ConfirmDialog(
                    state = true,
                    icon = @Composable { Icon(Icons.Default.Warning, null) },
                    title = scoUI.lyricist.strings.addTemplate,
                    message = scoUI.lyricist.strings.confirmReplaceCurrentLocalTemplate,
                    confirmText = scoUI.lyricist.strings.replace,
                    cancelText = scoUI.lyricist.strings.cancel,
                    confirmAction = { action() }
                )
            } else {
                // Even without an existing local template the import goes through deleteType for
                // FILE_SYSTEM, whose success callback is what starts the import.
                action()
            }
        }
    }

    // Show the available template actions
    // like remove (file system)
    // or update (online)
    val templateActions = remember { mutableStateOf(TemplateActionsDialog()) }
    // The dialog is opened only from the trailing buttons of the local and online rows, which
    // always pass a template type together with state true.
    if (templateActions.value.state) {
        Dialog(
            onDismissRequest = { templateActions.value = TemplateActionsDialog() }
        ) {
            // The close button is aligned to the end of the card's column, above the single action
            // for the chosen template.
            Card(
                shape = RoundedCornerShape(16.dp)
            ) {
                IconButton(
                    onClick = { templateActions.value = TemplateActionsDialog() },
                    modifier = Modifier
                        .align(Alignment.End)
                ) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
                // An online template can only be updated; any other type, which here can only be
                // the local one, offers removal instead.
                if (templateActions.value.templateType == UsedTemplate.ONLINE) {
                    ListItem(
                        headlineContent = { Text(scoUI.lyricist.strings.update) },
                        modifier = Modifier.clickable {
                            // Success and failure are reported only through snackbars; the
                            // template list is not refreshed, because an update does not change
                            // which templates exist.
                            TemplateServer.updateTemplate(
                                scoUI,
                                scoStore,
                                storageDir,
                                {
                                    scoUI.showSnackbar(
                                        scoUI.lyricist.strings.templateUpdatedSuccessfully
                                    )
                                },
                                {
                                    scoUI.showSnackbar(
                                        "${scoUI.lyricist.strings.templateUpdateFailed} (${it.message})"
                                    )
                                }
                            )
                            // The dialog closes as soon as the update has been requested, without
                            // waiting for either callback.
                            templateActions.value = TemplateActionsDialog()
                        },
                        leadingContent = {
                            Icon(Icons.Default.Sync, contentDescription = null)
                        }
                    )
                } else {
                    ListItem(
                        headlineContent = { Text(scoUI.lyricist.strings.remove) },
                        modifier = Modifier.clickable {
                            val templateType = templateActions.value.templateType!!

                            confirmDialog.value = ConfirmDialog(
                                state = true,
                                icon = @Composable { Icon(Icons.Default.Delete, null) },
                                title = scoUI.lyricist.strings.removeTemplate,
                                message = scoUI.lyricist.strings.confirmRemoveSelectedTemplate,
                                confirmText = scoUI.lyricist.strings.remove,
                                cancelText = scoUI.lyricist.strings.cancel,
                                confirmAction = {
                                    TemplateServer.deleteType(
                                        scoUI,
                                        scoStore,
                                        storageDir,
                                        templateType,
                                        {
                                            // After a successful removal the server restarts, and
                                            // the list is refreshed whether the restart succeeds
                                            // or fails.
                                            scoUI.showSnackbar(
                                                scoUI.lyricist.strings.templateRemoved
                                            )
                                            TemplateServer.restart(
                                                scoUI,
                                                scoStore,
                                                storageDir,
                                                {
                                                    updateAvailableTemplates(availableTemplates, scoUI, storageDir)
                                                },
                                                {
                                                    scoUI.showSnackbar(
                                                        "${scoUI.lyricist.strings.templateUpdateFailed} (${it.message})"
                                                    )
                                                    updateAvailableTemplates(availableTemplates, scoUI, storageDir)
                                                }
                                            )
                                        },
                                        {
                                            // If the removal itself fails, the error is shown and
                                            // the list is still refreshed so that it shows what
                                            // actually remains.
                                            scoUI.showSnackbar("${scoUI.lyricist.strings.error} (${it.message})")
                                            updateAvailableTemplates(availableTemplates, scoUI, storageDir)
                                        }
                                    )
                                }
                            )
                            // Closing the actions dialog here does not affect the confirmation
                            // dialog just opened, since that one is drawn from its own state at
                            // the top of this composable.
                            templateActions.value = TemplateActionsDialog()
                        },
                        leadingContent = {
                            Icon(Icons.Default.Delete, contentDescription = null)
                        }
                    )
                }
            }
        }
    }

    Column {
        Row(
            modifier = Modifier.padding(
                top = 16.dp,
                bottom = 16.dp
            )
        ) {
            // Launches the picker configured above, which allows a single file with the zip
            // extension; cancelling it yields null and nothing happens.
            Button(
                onClick = { filePickerLauncher.launch() }
            ) {
                Icon(
                    imageVector = Icons.Default.LibraryAdd,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp)
                )
                Text(scoUI.lyricist.strings.addLocalTemplate)
            }
        }
        Row(Modifier.padding(bottom = 16.dp)) {
            Text(
                scoUI.lyricist.strings.templates,
                style = TextStyle(fontSize = 22.5.sp)
            )
        }
        Row {
            HorizontalDivider()
        }
        // Each row appears only when its template type is in the remembered list, so the list
        // controls which options can be chosen.
        if (availableTemplates.value.contains(UsedTemplate.EMBEDDED)) {
            // The row passes selected as false and the radio button has no click handler, so the
            // whole row takes the tap while the visible selection comes from scoTemplateUsed.
            Row(
                modifier = Modifier.selectable(
                    selected = false,
                    enabled = !isOnlineTemplateUrlSet,
                    onClick = {
                        if (!isOnlineTemplateUrlSet) {
                            // Order matters: the in-memory choice is set first so the radio
                            // buttons update, then it is persisted, then the server restarts to
                            // serve it; this restart passes no callbacks.
                            scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                            scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                            TemplateServer.restart(
                                scoUI,
                                scoStore,
                                storageDir
                            )
                        }
                    },
                    role = Role.RadioButton
                )
            ) {
                ListItem(
                    headlineContent = { Text(scoUI.lyricist.strings.standard) },
                    supportingContent = {
                        Text(scoUI.lyricist.strings.embeddedTemplate)
                    },
                    leadingContent = {
                        RadioButton(
                            selected = (scoUI.scoTemplateUsed.value == UsedTemplate.EMBEDDED),
                            onClick = null,
                        )
                    }
                )
            }
            Row {
                HorizontalDivider()
            }
        }
        // Same selection pattern as the embedded row, with a trailing menu button that opens the
        // remove action for the local template.
        if (availableTemplates.value.contains(UsedTemplate.FILE_SYSTEM)) {
            Row(
                modifier = Modifier.selectable(
                    selected = false,
                    enabled = !isOnlineTemplateUrlSet,
                    onClick = {
                        if (!isOnlineTemplateUrlSet) {
                            // The guard on isOnlineTemplateUrlSet is checked again inside the
                            // click handler, in addition to enabled on the row.
                            scoUI.scoTemplateUsed.value = UsedTemplate.FILE_SYSTEM
                            scoStore.updateUsedTemplate(UsedTemplate.FILE_SYSTEM)
                            TemplateServer.restart(
                                scoUI,
                                scoStore,
                                storageDir
                            )
                        }
                    },
                    role = Role.RadioButton
                )
            ) {
                ListItem(
                    headlineContent = { Text(scoUI.lyricist.strings.localTemplate) },
                    supportingContent = {
                        Text(scoUI.lyricist.strings.zipArchive)
                    },
                    leadingContent = {
                        RadioButton(
                            selected = (scoUI.scoTemplateUsed.value == UsedTemplate.FILE_SYSTEM),
                            onClick = null,
                        )
                    },
                    trailingContent = {
                        IconButton(
                            onClick = {
                                templateActions.value = TemplateActionsDialog(
                                    true,
                                    UsedTemplate.FILE_SYSTEM
                                )
                            },
                        ) {
                            Icon(Icons.Default.Menu, contentDescription = null)
                        }
                    }
                )
            }
            Row {
                HorizontalDivider()
            }
        }
        // Unlike the embedded and local rows this row has no enabled condition, so the online
        // template can be chosen whenever it is listed.
        if (availableTemplates.value.contains(UsedTemplate.ONLINE)) {
            Row(
                modifier = Modifier.selectable(
                    selected = false,
                    onClick = {
                        scoUI.scoTemplateUsed.value = UsedTemplate.ONLINE
                        scoStore.updateUsedTemplate(UsedTemplate.ONLINE)
                        TemplateServer.restart(
                            scoUI,
                            scoStore,
                            storageDir
                        )
                    },
                    role = Role.RadioButton
                )
            ) {
                // The supporting text reads the url from the online properties, which must
                // therefore be non-null whenever ONLINE is in the available list.
                ListItem(
                    headlineContent = { Text(scoUI.lyricist.strings.onlineTemplate) },
                    supportingContent = {
                        Text(scoUI.scoTemplateOnlineProperties.value!!.url)
                    },
                    leadingContent = {
                        RadioButton(
                            selected = (scoUI.scoTemplateUsed.value == UsedTemplate.ONLINE),
                            onClick = null,
                        )
                    },
                    trailingContent = {
                        IconButton(
                            onClick = {
                                templateActions.value = TemplateActionsDialog(
                                    true,
                                    UsedTemplate.ONLINE
                                )
                            }
                        ) {
                            // Opens the actions dialog with type ONLINE, which offers the update
                            // action instead of removal.
                            Icon(Icons.Default.MoreVert, contentDescription = null)
                        }
                    }
                )
            }
            Row {
                HorizontalDivider()
            }
        }
    }
}

/**
 * Shared refresh used by the callbacks above and passed to the import: it queries TemplateServer
 * again and assigns the new list, which recomposes the rows that depend on it.
 */
internal fun updateAvailableTemplates(
    availableTemplates: MutableState<List<UsedTemplate>>,
    scoUI: ScoUI,
    storageDir: String
) {
    availableTemplates.value = TemplateServer.getAvailableTemplates(scoUI, storageDir)
}
