/*
 * Renders a setup wizard as a navigation rail beside a horizontal pager over a fixed list of setup
 * steps. Buttons never scroll the pager themselves: rail items and arrow buttons write a
 * StandalonePosView.Setup into setupUI.currentStandalonePosView. When the pager's current page
 * differs from that step, a LaunchedEffect calls scrollToCurrentStep to catch up. Moving forward
 * from a valid ServerConfig step writes the server config on an IO coroutine. Once every step is
 * valid, the final check button runs setupAuth, and errors from steps or auth are shown through
 * posUI.errorDialog.
 */
package net.selsania.korona.pos.next.pos.views.posView

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailDefaults
import androidx.compose.material3.NavigationRailItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.nio.file.Path
import java.nio.file.Paths

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.pos.SetupUI
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.PosConfig
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome

lateinit var bootstrap: Bootstrap

@Composable
fun BoxWithConstraintsScope.Setup(
    serverWorkingDir: String,
    setupUI: SetupUI,
    posUI: PosUI,
    posStore: PosStore,
    translations: StepTranslations,
    onSuccess: suspend (String, String, String) -> Unit
){
    // Replaces the dialog state with a visible dialog that has the localized error title. Step
    // contents and setupAuth both report through this.
    val onError: (String) -> Unit = { message ->
        posUI.errorDialog.value = ErrorDialog(
            true,
            posUI.lyricist.strings.error,
            message
        )
    }

    val path: Path = Paths.get(serverWorkingDir)
    // The config file sits inside the server working directory and is passed with that directory
    // to writeServerConfig. Paths.get throws InvalidPathException for a malformed directory
    // string.
    val configFile: Path = path.resolve("config.properties")

    // List position is the pager page number. The back and forward buttons, indexOf and the rail's
    // selection all rely on this order.
    val setupSteps = listOf<SetupStep>(
        Welcome,
        StudioBaseUrl,
        StudioAPIAccount,
        ServerConfig,
        PosConfig
    )

    // The page count comes from the step list, five pages here.
    val pagerState = rememberPagerState(pageCount = { setupSteps.size })


    NavigationRail(
        windowInsets = NavigationRailDefaults.windowInsets,
    ) {

        // Welcome is skipped, so the rail shows four items, but the index still matches the page;
        // for example, ServerConfig at index 3 is selected when currentPage is 3. An item can be
        // clicked only while its step isValid.
        setupSteps.forEachIndexed { index, it ->
            if(it is Welcome) return@forEachIndexed
            NavigationRailItem(
                selected = pagerState.currentPage == index,
                onClick = {
                    setupUI.currentStandalonePosView.value = StandalonePosView.Setup(setupSteps[index])
                },
                icon = {
                    Icon(
                        it.icon,
                        null
                    )
                },
                enabled = it.isValid
            )
        }

    }
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize().padding(8.dp)) { page ->
        if(setupUI.currentStandalonePosView.value is StandalonePosView.Setup) {
            // If the stored step is not in the list, indexOf gives -1, which never equals a page,
            // so the effect is launched.
            if(pagerState.currentPage != setupSteps.indexOf(
                    (setupUI.currentStandalonePosView.value as StandalonePosView.Setup).setupStep
                )) {
                // Keyed on Unit, so it starts once when the mismatch branch enters composition and
                // is cancelled when the pages match again.
                LaunchedEffect(Unit) {
                    scrollToCurrentStep(pagerState, setupSteps, setupUI)
                }
            }
        }



        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.weight(2f), verticalAlignment = Alignment.Top) {
                // The step comes from the composed page, not currentPage, so a page laid out
                // beside the current one renders its own step.
                with(setupSteps[page]) {
                    Content(translations) { onError(it) }
                }
            }
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    // The first page has no back button.
                    if (page != 0) {
                        IconButton({
                            // Goes from currentPage rather than page; on page 2 this selects the
                            // step at index 1, StudioBaseUrl.
                            setupUI.currentStandalonePosView.value = StandalonePosView.Setup(
                                setupSteps[pagerState.currentPage - 1]
                            )
                        }) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null
                            )
                        }
                    }
                }
                // The last page, PosConfig, gets a check button instead of a forward arrow.
                if (page != pagerState.pageCount - 1) {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                        IconButton({
                            setupUI.currentStandalonePosView.value = StandalonePosView.Setup(
                                setupSteps[pagerState.currentPage + 1]
                            )

                            // The view state changes above, but currentPage keeps its old value
                            // until the pager scrolls. These checks therefore test the step being
                            // left, and the config is written only when leaving a valid
                            // ServerConfig.
                            if (setupSteps[pagerState.currentPage] is ServerConfig) if(setupSteps[pagerState.currentPage].isValid) CoroutineScope(Dispatchers.IO).launch { writeServerConfig(posStore, configFile, serverWorkingDir) }
                        }, enabled = setupSteps[pagerState.currentPage].isValid) {

                            Icon(
                                Icons.AutoMirrored.Filled.ArrowForward,
                                contentDescription = translations.next
                            )
                        }
                    }
                } else {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                        // Every step, Welcome included, must report isValid before the finish
                        // button is enabled.
                        val enabled =
                            setupSteps.all { it.isValid }
                        IconButton(
                            onClick = {
                                CoroutineScope(Dispatchers.IO).launch {
                                    // Runs on the IO dispatcher with onSuccess and the shared
                                    // onError handler. Failures are reported through the error
                                    // dialog rather than the rail.
                                    setupAuth(
                                        onSuccess,
                                        setupUI,
                                        setupSteps,
                                        onError,
                                        posUI
                                    )
                                }
                            },
                            enabled = enabled
                        ) {
                            Icon(
                                Icons.Default.Check,
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        }
    }
}
