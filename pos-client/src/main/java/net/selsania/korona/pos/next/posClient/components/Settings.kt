/*
 * Renders a settings panel where the operator picks language, theme and, on desktop, screen mode,
 * and can reset the POS while the POS view is active. Each choice is applied to live UI state
 * first (the lyricist tag, the shared theme state, the screen-size state) and then persisted
 * through the PosStore extension functions at the bottom. For language and theme, an open
 * transaction is also redrawn on the customer display. Store writes run in separate MainScope
 * coroutines that nobody awaits, so the UI has already changed before persistence finishes. Screen
 * mode is the exception: state and store change only after switchKioskMode succeeds.
 */
package net.selsania.korona.pos.next.posClient.components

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
import net.selsania.korona.pos.next.posClient.AppIdentifier
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.ConfirmDialog
import net.selsania.korona.pos.next.posClient.components.dialog.PosResetDialog
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.SelectItem
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreen
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.shared.utils.switchKioskMode

/**
 * Reads theme, strings, the desktop flag and the screen size from CompositionLocals rather than
 * parameters; only the POS UI and store are passed in.
 */
@Composable
fun Settings(
    posUI: PosUI,
    posStore: PosStore,
) {
    // Captured during composition so the Select callbacks, which run outside composition, can
    // still reach the theme state and pass it to the customer display.
    val theme = LocalTheme.current

    Column {
        Row(modifier = Modifier.padding(top = 16.dp)) {
            val strings = LocalStrings.current

            // Keys are uppercase codes that the callback below turns into lowercase tags; a key
            // added here without a branch there would be silently ignored.
            val languageMap = mapOf(
                "DE" to SelectItem(strings.german),
                "EN" to SelectItem(strings.english),
            )

            Select(
                { Text(LocalStrings.current.language) },
                mutableStateOf(strings.currentLanguage),
                {
                    // Example: choosing "EN" gives "en" and updates everything, while any unmapped
                    // key gives null and the selection changes nothing.
                    val languageTag = when (it) {
                        "EN" -> "en"
                        "DE" -> "de"
                        else -> null
                    }
                    if (languageTag != null) {
                        // Switching the lyricist tag changes the visible strings at once; the
                        // store write that follows is asynchronous.
                        posUI.lyricist.languageTag = languageTag
                        posStore.updateLanguageTag(languageTag)

                        // Only when a transaction is open is it re-sent to the customer display,
                        // inside a new coroutine because this callback is not suspending.
                        posUI.transaction.value?.let { transaction ->
                            MainScope().launch {
                                showTransactionOnCustomerDisplay(transaction, posUI, theme)
                            }
                        }
                    }
                },
                languageMap,
                Icons.Default.Language,
            )
        }
        Row(modifier = Modifier.padding(top = 16.dp)) {
            val strings = LocalStrings.current

            // The when is exhaustive over AppTheme, so a new theme entry will not compile until it
            // gets a label here; keys are enum names so the callback can map them back.
            val themeMap = AppTheme.entries.associate {
                when (it) {
                    AppTheme.LIGHT -> it.name to SelectItem(strings.light, Icons.Default.LightMode)
                    AppTheme.DARK -> it.name to SelectItem(strings.dark, Icons.Default.DarkMode)
                }
            }

            Select(
                { Text(LocalStrings.current.theme) },
                mutableStateOf(theme.value.name),
                {
                    // first would throw for an unknown key, but every key offered comes from
                    // themeMap, which is built from these same names.
                    val nextAppTheme = AppTheme.entries.first { theme ->
                        theme.name == it
                    }

                    // Writing the shared LocalTheme state recolours the whole app, not just this
                    // panel.
                    theme.value = nextAppTheme

                    posStore.updateTheme(nextAppTheme)

                    posUI.transaction.value?.let { transaction ->
                        MainScope().launch {
                            showTransactionOnCustomerDisplayAgain(transaction, posUI, theme)
                        }
                    }
                },
                themeMap,
            )
        }

        // The screen-mode row exists only on desktop, since switchKioskMode and the screen sizes
        // apply there.
        if (IsDesktop.current.value) {
            Row(modifier = Modifier.padding(top = 16.dp)) {
                val strings = LocalStrings.current
                val desktopScreenSize = DesktopScreen.current

                val screenSizeMap = DesktopScreenSize.entries.associate {
                    when (it) {
                        DesktopScreenSize.WINDOW -> it.name to SelectItem(
                            strings.window,
                            Icons.Default.WebAsset
                        )

                        DesktopScreenSize.FULLSCREEN -> it.name to SelectItem(
                            strings.fullScreen,
                            Icons.Default.Fullscreen
                        )

                        DesktopScreenSize.KIOSK -> it.name to SelectItem(
                            strings.kiosk,
                            Icons.Default.Storefront
                        )
                    }
                }

                Select(
                    { Text(LocalStrings.current.screen) },
                    mutableStateOf(desktopScreenSize.value.name),
                    {
                        val nextDesktopScreenSize = DesktopScreenSize.entries.first { size ->
                            size.name == it
                        }

                        // Kiosk mode is requested only for KIOSK; WINDOW and FULLSCREEN both pass
                        // false. On failure the error is logged and rethrown out of the callback,
                        // and neither the screen state nor the store is touched.
                        runCatching {
                            switchKioskMode(
                                nextDesktopScreenSize == DesktopScreenSize.KIOSK,
                                AppIdentifier
                            )
                        }.apply {
                            if (isSuccess) {
                                desktopScreenSize.value = nextDesktopScreenSize

                                posStore.updateDesktopScreenSize(nextDesktopScreenSize)
                            }

                            exceptionOrNull()?.let {
                                Napier.e(message = "Failed to switch kiosk mode", throwable = it)

                                throw it
                            }
                        }
                    },
                    screenSizeMap,
                )
            }
        }

        // Reset is offered only from the POS view.
        if (posUI.currentView.value == CurrentView.POS) {
            Row(modifier = Modifier.padding(top = 16.dp)) {
                Column {
                    // The template is rebuilt on every composition, but remember keeps the first
                    // one; its state field controls whether the dialog shows.
                    val posResetDialogTemplate = ConfirmDialog.resetPosTemplate()
                    var posResetDialog by remember { mutableStateOf(posResetDialogTemplate) }

                    // Both callbacks here only hide the dialog by clearing state; whatever the
                    // reset itself does is left to PosResetDialog.
                    PosResetDialog(
                        posNextAppApiClient = posUI.posNextAppApiClient.value,
                        confirmDialog = posResetDialog,
                        posStore = posStore,
                        posUI = posUI,
                        onConfirmRequest = { posResetDialog = posResetDialog.copy(state = false) },
                        onDismissRequest = remember {
                            { posResetDialog = posResetDialog.copy(state = false) }
                        },
                    )

                    // The remembered lambda writes through the delegated var, so it copies the
                    // current dialog value rather than the one seen when it was created.
                    Button(
                        onClick = remember {
                            { posResetDialog = posResetDialog.copy(state = true) }
                        },
                    ) {
                        Text(LocalStrings.current.resetPos)
                    }
                }
            }
        }
    }
}

/**
 * Unlike the two helpers below this one is public. The update maps the stored value, and a null
 * value stays null, so nothing is persisted before the store holds data.
 */
fun PosStore.updateDesktopScreenSize(desktopScreenSize: DesktopScreenSize) {
    MainScope().launch {
        store.update { it?.copy(desktopScreenSize = desktopScreenSize) }
    }
}

/**
 * Same pattern as the screen-size helper: one unawaited MainScope coroutine per call, so quick
 * successive changes each launch their own write.
 */
private fun PosStore.updateTheme(theme: AppTheme) {
    MainScope().launch {
        store.update { it?.copy(theme = theme) }
    }
}

/**
 * Stores the lowercase tag (for example "en"), not the uppercase key from the select.
 */
private fun PosStore.updateLanguageTag(languageTag: String) {
    MainScope().launch {
        store.update { it?.copy(languageTag = languageTag) }
    }
}
