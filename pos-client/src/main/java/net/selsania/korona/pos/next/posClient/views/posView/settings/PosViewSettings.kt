/*
 * Renders the POS settings screen as a navigation drawer of every SettingsCategory entry beside a
 * pane showing the selected category's view. PosViewSettings owns one
 * MutableState<SettingsCategory>, starting at GENERAL, and hands it to both DrawerSheet and
 * Content. A drawer click writes that state, and Content recomposes with the matching view. Below
 * 800 dp the drawer is modal and opened or closed through callbacks that replace a remembered
 * DrawerState. At 800 dp or more it is permanent and the callbacks do nothing. The drawer's close
 * button leaves settings by setting posUI.currentPosView.
 */
package net.selsania.korona.pos.next.posClient.views.posView.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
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

import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.Settings
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.views.posView.settings.category.CategoryCustomerDisplay
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDebugging
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDebuggingTranslations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDeviceConfigurations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryDeviceConfigurationsTranslations
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryInfo
import net.selsania.korona.pos.next.sharedPos.views.settings.categories.SettingsCategoryInfoTranslations

/**
 * Drawer entry for the receiver category. It shows as selected while the shared state equals the
 * receiver. A click writes the state before running onClick, so the modal drawer closes only after
 * the new category is already chosen. The label comes from LocalStrings.settingsCategory, the icon
 * from the category's icon, and the enum name serves as content description.
 */
@Composable
private fun SettingsCategory.Item(
    settingsCategory: MutableState<SettingsCategory>,
    onClick: () -> Unit
) {
    NavigationDrawerItem(
        label = { Text(text = LocalStrings.current.settingsCategory(this)) },
        selected = settingsCategory.value == this,
        onClick = {
            settingsCategory.value = this
            onClick()
        },
        modifier = Modifier.padding(8.dp),
        icon = { Icon(imageVector = icon, contentDescription = name) }
    )
}

/**
 * Header row with a close button and title, then one Item per category. The same menuCallback is
 * forwarded to every item: in the modal layout it closes the drawer, in the permanent layout it is
 * empty.
 */
@Composable
private fun DrawerSheet(
    posUI: PosUI,
    posView: PosView,
    settingsCategory: MutableState<SettingsCategory>,
    menuCallback: () -> Unit
) {
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Replaces posUI.currentPosView with the posView passed in, which switches the screen away
        // from settings.
        IconButton(onClick = { posUI.currentPosView.value = posView }) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Show More/Less Details"
            )
        }
        Text(
            text = LocalStrings.current.settings,
            style = TextStyle(
                fontSize = 25.sp,
            )
        )
    }

    // Entries are listed in enum declaration order, so that order sets the drawer order. A new
    // entry also needs a branch in Content's when to show a view.
    SettingsCategory.entries.forEach { category ->
        category.Item(settingsCategory, menuCallback)
    }
}

/**
 * Title row over a body that fills the remaining height. The 800 dp test here must match the one
 * in PosViewSettings so the menu button appears exactly when the drawer is modal. For example,
 * maxWidth 600 dp gives a modal drawer plus this button, while 1024 dp gives a permanent drawer
 * and no button.
 */
@Composable
private fun Content(
    posUI: PosUI,
    posStore: PosStore,
    settingsCategory: MutableState<SettingsCategory>,
    maxWidth: Dp,
    menuCallback: () -> Unit
) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // On narrow screens the drawer is modal and opened from this button
            if (maxWidth < 800.dp) {
                IconButton(onClick = { menuCallback() }) {
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = "Show More/Less Details"
                    )
                }
            }
            Text(
                text = LocalStrings.current.settingsCategory(settingsCategory.value),
                style = TextStyle(
                    fontSize = 25.sp,
                )
            )
        }
        // weight(1F) gives the body all height left in the Column after the title row, so a
        // category view can use the full remaining space.
        Row(
            modifier = Modifier
                .weight(1F)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Reading settingsCategory.value here subscribes Content to the shared state, so
            // choosing a drawer item recomposes this block with the new view.
            when (settingsCategory.value) {
                SettingsCategory.GENERAL -> Settings(posUI, posStore)
                SettingsCategory.CUSTOMER_DISPLAY -> CategoryCustomerDisplay(posUI)
                // These views receive their text as translation objects built from
                // LocalStrings.current, so they follow the active language on recomposition.
                SettingsCategory.DEBUGGING -> SettingsCategoryDebugging(
                    SettingsCategoryDebuggingTranslations(
                        showMore = LocalStrings.current.showMore,
                        showLess = LocalStrings.current.showLess,
                        currentLanguageTag = LocalStrings.current.currentLanguageTag
                    )
                )

                // Besides its labels, this view receives the API client, base URL, configuration,
                // snackbar scope and state, and current transaction, all taken from posUI.
                SettingsCategory.DEVICE_CONFIGURATIONS -> SettingsCategoryDeviceConfigurations(
                    translations = SettingsCategoryDeviceConfigurationsTranslations(
                        printTestPage = LocalStrings.current.printTestPage,
                        showLess = LocalStrings.current.showLess,
                        currentLanguageTag = LocalStrings.current.currentLanguageTag,
                        defaultDevice = LocalStrings.current.defaultDevice,
                        currentConfigurationFromKoronaStudio = LocalStrings.current.currentConfigurationFromKoronaStudio,
                        terminalEndOfDay = LocalStrings.current.terminalEndOfDay,
                        barcodeReader = LocalStrings.current.barcodeReader,
                        cashDrawer = LocalStrings.current.cashDrawer,
                        cashierLock = LocalStrings.current.cashierLock,
                        paymentTerminal = LocalStrings.current.paymentTerminal,
                        customerDisplay = LocalStrings.current.customerDisplay,
                        lossPrevention = LocalStrings.current.lossPrevention,
                        mobileBarcodeReader = LocalStrings.current.mobileBarcodeReader,
                        printer = LocalStrings.current.printer,
                        printingTestPage = LocalStrings.current.printingTestPage,
                        performingTerminalEndOfDay = LocalStrings.current.performingTerminalEndOfDay,
                        pointOfSale = LocalStrings.current.pointOfSale,
                        posServer = LocalStrings.current.posServer,
                        signalLight = LocalStrings.current.signalLight
                    ),
                    posUI.posNextAppApiClient,
                    posUI.posNextBaseUrl,
                    posUI.posConfiguration,
                    posUI.snackbarHostCoroutineScope,
                    posUI.snackbarHostState,
                    posUI.transaction
                )

                // Only the two version labels and the API client are passed.
                SettingsCategory.INFO -> SettingsCategoryInfo(
                    translations = SettingsCategoryInfoTranslations(
                        clientVersion = LocalStrings.current.clientVersion,
                        serverVersion = LocalStrings.current.serverVersion
                    ),
                    posNextAppApiClient = posUI.posNextAppApiClient
                )
            }
        }
    }
}

/**
 * Entry point for the settings view. maxWidth picks the drawer style, and the category state is
 * shared by the drawer and the content in both layouts.
 */
@Composable
fun PosView.Settings.PosViewSettings(posUI: PosUI, posStore: PosStore, maxWidth: Dp) {
    // Remembered above the width branch, so the selected category survives recomposition and a
    // switch between the modal and permanent layouts.
    val settingsCategory = remember { mutableStateOf(SettingsCategory.GENERAL) }

    Column {
        if (maxWidth < 800.dp) {
            // Remembered inside the narrow branch, so it starts Closed each time the layout
            // becomes narrow. It is toggled by assigning a new DrawerState instead of calling the
            // suspending open/close, so no coroutine scope is needed. The MutableState write
            // recomposes ModalNavigationDrawer with the new value.
            val drawerState = remember { mutableStateOf(DrawerState(DrawerValue.Closed)) }

            ModalNavigationDrawer(drawerState = drawerState.value,
                drawerContent = {
                    ModalDrawerSheet() {
                        // Closing on every item click hides the modal drawer once a category is
                        // picked, revealing the content that already shows it.
                        DrawerSheet(
                            posUI = posUI,
                            posView = posView,
                            settingsCategory = settingsCategory,
                            menuCallback = {
                                drawerState.value = DrawerState(DrawerValue.Closed)
                            })
                    }
                }) {
                Content(
                    posUI = posUI,
                    posStore = posStore,
                    settingsCategory = settingsCategory,
                    maxWidth = maxWidth
                ) {
                    // Called from Content's menu button, the only way this layout opens the
                    // drawer.
                    drawerState.value = DrawerState(DrawerValue.Open)
                }
            }
        } else {
            PermanentNavigationDrawer(drawerContent = {
                PermanentDrawerSheet {
                    DrawerSheet(
                        posUI = posUI,
                        posView = posView,
                        settingsCategory = settingsCategory,
                        menuCallback = { })
                }
            }) {
                // The permanent drawer is always visible and Content shows no menu button at this
                // width, so both callbacks are empty.
                Content(posUI, posStore, settingsCategory, maxWidth) { }
            }
        }
    }
}
