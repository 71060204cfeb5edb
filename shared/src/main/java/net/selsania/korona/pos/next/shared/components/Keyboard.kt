/*
 * Controls when the on-screen keyboard is shown for Compose text input. CustomOskController puts
 * an OskInputService in place as the text input service and the keyboard controller. It also
 * intercepts each platform input session, setting showOsk when the session starts and clearing it
 * when the session ends. While a NoOsk composable is in composition, it registers with
 * NoOskCompositionElementDetector, so sessions that start during that time leave showOsk false.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.InterceptPlatformTextInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.platform.PlatformTextInputInterceptor
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformTextInputSession
import androidx.compose.ui.text.input.TextInputService

@Composable
fun NoOsk() {
    // The effect is keyed on Unit, so the count goes up once when the composable enters
    // composition and down once when it leaves.
    DisposableEffect(Unit) {
        NoOskCompositionElementDetector.incrementDialogCount()
        onDispose {
            NoOskCompositionElementDetector.decrementDialogCount()
        }
    }
}

@Composable
fun CustomOskController(
    showOsk: MutableState<Boolean>,
    content: @Composable () -> Unit
) {
    val service = remember(showOsk) { OskInputService(showOsk) }
    val oldService = remember(service) { TextInputService(service) }

    CompositionLocalProvider(
        LocalTextInputService provides oldService,
        LocalSoftwareKeyboardController provides service
    ) {
        val interceptor = remember(showOsk) {
            object : PlatformTextInputInterceptor {
                override suspend fun interceptStartInputMethod(
                    request: PlatformTextInputMethodRequest,
                    nextHandler: PlatformTextInputSession
                ): Nothing {
                    // The flag is read only when the session starts, so a NoOsk composed later
                    // does not hide a keyboard that is already showing.
                    showOsk.value = !NoOskCompositionElementDetector.isEffective
                    val observingRequest = object : PlatformTextInputMethodRequest by request {}

                    try {
                        // This never completes.
                        nextHandler.startInputMethod(observingRequest)
                    } finally {
                        // The suspended call ends only when its coroutine is cancelled, so this
                        // hides the keyboard once the input session ends.
                        showOsk.value = false
                    }
                }
            }
        }

        InterceptPlatformTextInput(interceptor, content)
    }
}
