/*
 * Renders the SCO client's settings screen as a navigation drawer listing every SettingsCategory
 * beside a pane showing the selected one. SettingsView keeps the selected category in one
 * remembered MutableState. DrawerSheet writes that state through Item, and content reads it to
 * pick the category composable. Below 800 dp of width a modal drawer is used: the menu button in
 * content opens it, and picking an item closes it. At 800 dp or more a permanent drawer is shown,
 * and both callbacks are empty. The back arrow in the drawer header leaves settings by switching
 * scoUI.currentView to ATTENDANT.
 */
package net.selsania.korona.pos.next.scoClient.views.settings

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.scoClient.views.settings.categories.CategoryGeneral
import net.selsania.korona.pos.next.scoClient.views.settings.categories.CategorySCO
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDebugging
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDebuggingTranslations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDeviceConfigurations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDeviceConfigurationsTranslations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryInfo
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryInfoTranslations

/**
 * One drawer entry, marked selected when the shared state equals its category. A click stores the
 * category first and only then runs onClick, so the pane already shows the new category when the
 * drawer closes. The label is localised, but the icon's content description is the raw enum name.
 */
@Composable
private fun Item(category: SettingsCategory, settingsCategory: MutableState<SettingsCategory>, onClick: () -> Unit) {
    val strings = LocalStrings.current

    NavigationDrawerItem(
        label = { Text(strings.settingsCategory(category)) },
        selected = settingsCategory.value == category,
        onClick = {
            settingsCategory.value = category
            onClick()
        },
        modifier = Modifier.padding(8.dp),
        icon = { Icon(category.icon, category.name) },
    )
}

/**
 * A header row followed by one Item per SettingsCategory entry, in declaration order. Every item
 * receives the same menuCallback, so the drawer reacts the same way whichever category is chosen.
 */
@Composable
private fun DrawerSheet(
    scoUI: ScoUI,
    settingsCategory: MutableState<SettingsCategory>,
    menuCallback: () -> Unit
) {
    val strings = LocalStrings.current

    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the view switch happens here; the selected category is left untouched.
        IconButton(onClick = { scoUI.currentView.value = CurrentView.ATTENDANT }) {
            Icon(Icons.Outlined.ArrowBack, "Back to attendant")
        }

        Text(strings.settings, style = TextStyle(fontSize = 25.sp))
    }

    SettingsCategory.entries.forEach {
        Item(it, settingsCategory, menuCallback)
    }
}

/**
 * The pane for the selected category, with a title row above a body that fills the remaining
 * space.
 */
@Composable
private fun content(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    settingsCategory: MutableState<SettingsCategory>,
    maxWidth: Dp,
    menuCallback: () -> Unit
) {
    val strings = LocalStrings.current

    Column(modifier = Modifier.padding(8.dp)) {
        Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // This is the same 800 dp threshold SettingsView uses, so the menu button only appears
            // when a modal drawer exists for it to open. For example, at 600 dp the button is
            // shown; at 1024 dp it is not.
            if (maxWidth < 800.dp) {
                IconButton(onClick = { menuCallback() }) {
                    Icon(Icons.Default.Menu, "Menu")
                }
            }

            Text(strings.settingsCategory(settingsCategory.value), style = TextStyle(fontSize = 25.sp))
        }

        // weight(1f) gives the body all of the Column's height left below the title row.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(), verticalAlignment = Alignment.Top
        ) {
            // GENERAL and SCO receive the store and storage directory. The shared categories
            // instead take a translations object built from the current strings, so they use this
            // client's wording.
            when (settingsCategory.value) {
                SettingsCategory.GENERAL -> CategoryGeneral(scoUI, scoStore, storageDir)
                SettingsCategory.SCO -> CategorySCO(scoUI, scoStore, storageDir)
                SettingsCategory.DEBUGGING -> SettingsCategoryDebugging(SettingsCategoryDebuggingTranslations(
                    strings.showMore, strings.showLess, strings.currentLanguageTag
                ))
                // Beyond its strings, the device configuration category takes the API client, base
                // URL, POS configuration, snackbar scope and state, and transaction from scoUI.
                SettingsCategory.DEVICE_CONFIGURATIONS -> SettingsCategoryDeviceConfigurations(SettingsCategoryDeviceConfigurationsTranslations(
                    strings.printTestPage,
                    strings.showLess,
                    strings.currentLanguageTag,
                    strings.defaultDevice,
                    strings.currentConfigurationFromKoronaStudio,
                    strings.terminalEndOfDay,
                    strings.barcodeReader,
                    strings.cashDrawer,
                    strings.cashierLock,
                    strings.paymentTerminal,
                    strings.customerDisplay,
                    strings.lossPrevention,
                    strings.mobileBarcodeReader,
                    strings.printer,
                    strings.printingTestPage,
                    strings.performingTerminalEndOfDay,
                    strings.pointOfSale,
                    strings.posServer,
                    strings.signalLight,
                    strings.close
                ), scoUI.posNextAppApiClient, scoUI.posNextBaseUrl, scoUI.posConfiguration, scoUI.snackbarHostCoroutineScope, scoUI.snackbarHostState, scoUI.transaction)
                SettingsCategory.INFO -> SettingsCategoryInfo(SettingsCategoryInfoTranslations(strings.clientVersion, strings.serverVersion), scoUI.posNextAppApiClient)
            }
        }
    }
}

@Composable
fun BoxWithConstraintsScope.SettingsView(scoUI: ScoUI, scoStore: ScoStore, storageDir: String, maxWidth: Dp) {
    // GENERAL is shown first. Both the drawer and the pane read this single state, so they always
    // agree on the selection.
    val settingsCategory = remember { mutableStateOf(SettingsCategory.GENERAL) }

    Column {
        if (maxWidth < 800.dp) {
            // Opening and closing replace the whole DrawerState instead of animating the existing
            // one. Because drawerState.value is read during composition, each replacement
            // recomposes ModalNavigationDrawer with the new state.
            val drawerState = remember { mutableStateOf(DrawerState(DrawerValue.Closed)) }

            ModalNavigationDrawer(
                drawerContent = {
                    ModalDrawerSheet {
                        // Called after Item has stored the choice, so choosing a category also
                        // dismisses the modal drawer.
                        DrawerSheet(scoUI, settingsCategory) {
                            drawerState.value = DrawerState(DrawerValue.Closed)
                        }
                    }
                },
                drawerState = drawerState.value
            ) {
                content(scoUI, scoStore, storageDir, settingsCategory, maxWidth) {
                    // Invoked only by the menu button in content, which exists at this width.
                    drawerState.value = DrawerState(DrawerValue.Open)
                }
            }
        } else {
            // The permanent drawer is always visible, so there is nothing to open or close
            PermanentNavigationDrawer(
                drawerContent = {
                    PermanentDrawerSheet {
                        DrawerSheet(scoUI, settingsCategory) {

                        }
                    }
                }
            ) {
                // This branch runs only at 800 dp or more, where content never shows the menu
                // button, so this callback cannot be invoked.
                content(scoUI, scoStore, storageDir, settingsCategory, maxWidth) {

                }
            }
        }
    }
}
