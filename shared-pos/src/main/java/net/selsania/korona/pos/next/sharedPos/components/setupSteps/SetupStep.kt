/*
 * Abstract base for a setup step: subclasses keep an icon, a validity flag and an error callback,
 * draw their own Compose content and check validity in a coroutine, while Heading gives every step
 * the same 25sp title row.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp

abstract class SetupStep (
    val icon: ImageVector,
) {
    abstract var isValid: Boolean
    abstract var onError: (errorMessage: String) -> Unit

    /**
     * The default onError does nothing, so a caller that omits it gets no error reports from the
     * content.
     */
    @Composable
    abstract fun Content(translations: StepTranslations, onError: (errorMessage: String) -> Unit = {})

    abstract suspend fun checkValidity(): Boolean

    @Composable
    fun Heading(text: String) {
        Row {
            Text(
                text = text,
                fontSize = 25.sp,
            )
        }
    }
}
