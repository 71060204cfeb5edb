/*
 * Renders a settings panel with dropdowns for language and theme, a window-mode dropdown on
 * desktop only, and a POS reset button while the settings view is open, and saves each choice
 * through the ScoStore extension functions below. Every selection changes live UI state (lyricist
 * language tag, theme state or desktop screen size) and calls the matching update function. Each
 * update launches a coroutine on a new MainScope that copies the stored settings with one field
 * replaced. Because the copy runs through a safe call, a store holding null settings stays null.
 */
package net.selsania.korona.pos.next.scoClient.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.WebAsset
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import io.github.aakira.napier.Napier
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.scoClient.AppIdentifier
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.ConfirmDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.PosResetDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.components.SelectItem
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreen
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.shared.utils.switchKioskMode

@Composable
fun Settings(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
) {
    val strings = LocalStrings.current
    val theme = LocalTheme.current

    Column {
        Row(modifier = Modifier.padding(top = 16.dp)) {
            // Option keys "DE" and "EN" map to lowercase language tags. Any other key gives null,
            // so the let block is skipped and nothing changes.
            Select(
                label = {
                    Text(LocalStrings.current.language)
                },
                currentValue = mutableStateOf(strings.currentLanguage),
                onValueChange = remember(scoUI, scoStore) {
                    { item ->
                        when (item) {
                            "EN" -> "en"
                            "DE" -> "de"
                            else -> null
                        }?.let {
                            // The tag goes to lyricist first so the visible strings switch at
                            // once. The stored value is written later by a launched coroutine.
                            scoUI.lyricist.languageTag = it
                            scoStore.updateLanguageTag(it)
                        }
                    }
                },
                options = mapOf(
                    "DE" to SelectItem(text = strings.german),
                    "EN" to SelectItem(text = strings.english),
                ),
                leadingIcon = Icons.Default.Language,
            )
        }
        Row(modifier = Modifier.padding(top = 16.dp)) {
            Select(
                label = {
                    Text(LocalStrings.current.theme)
                },
                currentValue = mutableStateOf(theme.value.name),
                onValueChange = remember(scoStore, theme) {
                    { item ->
                        val appTheme = AppTheme.entries.first { it.name == item }
                        // The item always matches an entry because the option keys are AppTheme
                        // names, but an unknown value would make first throw
                        // NoSuchElementException. The store update is queued before the shared
                        // theme state changes.
                        scoStore.updateTheme(appTheme)
                        theme.value = appTheme
                    }
                },
                options = AppTheme.entries.associate {
                    // This when is exhaustive over AppTheme, so a new enum entry needs a label
                    // here. The map key is the enum name, which onValueChange turns back into the
                    // entry.
                    val label = when (it) {
                        AppTheme.DARK -> SelectItem(text = strings.dark, icon = Icons.Default.DarkMode)
                        AppTheme.LIGHT -> SelectItem(text = strings.light, icon = Icons.Default.LightMode)
                    }
                    it.name to label
                }
            )
        }
        // The screen-size row is composed only when IsDesktop holds true, so DesktopScreen is read
        // only in that case.
        if (IsDesktop.current.value) {
            val desktopScreenSize = DesktopScreen.current
            Row(modifier = Modifier.padding(top = 16.dp)) {
                Select(
                    label = {
                        Text(LocalStrings.current.screen)
                    },
                    currentValue = mutableStateOf(desktopScreenSize.value.name),
                    onValueChange = remember(desktopScreenSize, scoStore) {
                        { item ->
                            val screenSize = DesktopScreenSize.entries.first { it.name == item }
                            // The new size is only applied and stored once the window mode switch succeeded
                            runCatching {
                                // The flag is true only for KIOSK, so WINDOW and FULLSCREEN both
                                // pass false. For example, choosing FULLSCREEN while in KIOSK
                                // calls switchKioskMode(false, AppIdentifier) and then stores
                                // FULLSCREEN.
                                switchKioskMode(screenSize == DesktopScreenSize.KIOSK, AppIdentifier)
                            }.onSuccess {
                                desktopScreenSize.value = screenSize
                                scoStore.updateDesktopScreenSize(screenSize)
                            }.onFailure {
                                Napier.e("Failed to switch kiosk mode", it)
                                // Rethrowing after logging sends the failure out of onValueChange
                                // to the Select. Neither the screen-size state nor the store is
                                // updated.
                                throw it
                            }
                        }
                    },
                    options = DesktopScreenSize.entries.associate {
                        val label = when (it) {
                            DesktopScreenSize.WINDOW -> SelectItem(text = strings.window, icon = Icons.Default.WebAsset)
                            DesktopScreenSize.FULLSCREEN -> SelectItem(text = strings.fullScreen, icon = Icons.Default.Fullscreen)
                            DesktopScreenSize.KIOSK -> SelectItem(text = strings.kiosk, icon = Icons.Default.Storefront)
                        }
                        it.name to label
                    }
                )
            }
        }
        // The reset row appears only while the current view is SETTINGS.
        if (scoUI.currentView.value == CurrentView.SETTINGS) {
            Row(modifier = Modifier.padding(top = 16.dp)) {
                val confirmDialogInit = ConfirmDialog.resetPosTemplate()
                // remember keeps the dialog across recompositions. The template from
                // resetPosTemplate is used only on first composition.
                var confirmDialog by remember {
                    mutableStateOf(confirmDialogInit)
                }
                // The client is read again on every recomposition, so the dialog gets whatever
                // value the state holds at that moment.
                val posNextAppApiClient = scoUI.posNextAppApiClient.value

                PosResetDialog(
                    confirmDialog = confirmDialog,
                    posNextAppApiClient = posNextAppApiClient,
                    scoUI = scoUI,
                    scoStore = scoStore,
                    storageDir = storageDir,
                    onConfirmRequest = { confirmDialog = confirmDialog.copy(state = mutableStateOf(false)) },
                    onDismissRequest = remember {
                        {
                            // Closing replaces the dialog with a copy whose state is a new false
                            // MutableState. Assigning a new object, not changing the old state, is
                            // what the delegated var observes.
                            confirmDialog = confirmDialog.copy(state = mutableStateOf(false))
                        }
                    },
                )
                Button(
                    onClick = remember {
                        {
                            // Opening works the same way, with a copy whose state starts as true.
                            confirmDialog = confirmDialog.copy(state = mutableStateOf(true))
                        }
                    },
                ) {
                    Text(LocalStrings.current.resetPos)
                }
            }
        }
    }
}

/**
 * The call returns before the write finishes because the coroutine runs on a new MainScope and
 * nothing awaits it. Two quick calls are not ordered by this code.
 */
internal fun ScoStore.updateDesktopScreenSize(desktopScreenSize: DesktopScreenSize) {
    MainScope().launch {
        store.update { oldSettings ->
            oldSettings?.copy(
                desktopScreenSize = desktopScreenSize
            )
        }
    }
}

/**
 * The theme is persisted by the same launch-and-copy pattern as the screen size.
 */
internal fun ScoStore.updateTheme(theme: AppTheme) {
    MainScope().launch {
        store.update { oldSettings ->
            oldSettings?.copy(
                theme = theme
            )
        }
    }
}

/**
 * The stored tag is whatever string the caller passes. The language dropdown passes only "en" or
 * "de".
 */
internal fun ScoStore.updateLanguageTag(languageTag: String) {
    MainScope().launch {
        store.update { oldSettings ->
            oldSettings?.copy(
                languageTag = languageTag
            )
        }
    }
}

/**
 * Passing null stores null in the download URL field.
 */
internal fun ScoStore.updateScoTemplateDownloadUrl(scoTemplateDownloadUrl: String?) {
    MainScope().launch {
        store.update { oldSettings ->
            oldSettings?.copy(
                scoTemplateDownloadUrl = scoTemplateDownloadUrl
            )
        }
    }
}

/**
 * The used template is replaced as a whole by the same launch-and-copy pattern.
 */
internal fun ScoStore.updateUsedTemplate(usedTemplate: UsedTemplate) {
    MainScope().launch {
        store.update { oldSettings ->
            oldSettings?.copy(
                usedTemplate = usedTemplate
            )
        }
    }
}
