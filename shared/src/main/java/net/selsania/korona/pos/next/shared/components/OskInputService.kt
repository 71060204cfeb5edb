package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Text input service and keyboard controller of the on-screen keyboard: showing it sets
 * [showOsk], unless a NoOsk element is in the composition; hiding it clears [showOsk].
 */
class OskInputService(private val showOsk: MutableState<Boolean>) : PlatformTextInputService, SoftwareKeyboardController {

    override fun show() {
        showOsk.value = !NoOskCompositionElementDetector.isEffective
    }

    override fun hide() {
        showOsk.value = false
    }

    override fun startInput(
        value: TextFieldValue,
        imeOptions: ImeOptions,
        onEditCommand: (List<EditCommand>) -> Unit,
        onImeActionPerformed: (ImeAction) -> Unit
    ) = show()

    override fun stopInput() = hide()

    override fun showSoftwareKeyboard() = show()

    override fun hideSoftwareKeyboard() = hide()

    override fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue) {}
}
