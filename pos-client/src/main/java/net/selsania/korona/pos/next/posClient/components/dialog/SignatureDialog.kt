/*
 * Shows a modal dialog where the user draws a signature and sends it as a PNG over the POS
 * websocket. The drawing pad keeps the newest non-null bitmap it reports in local state. The clear
 * button empties that state and the pad. The submit button completes the pad and, if a bitmap is
 * held, sends a SetSignatureAction through posUI. Closing the dialog on submit happens only inside
 * the callback given to that send call.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import io.github.joelkanyi.sain.Sain
import io.github.joelkanyi.sain.SignatureAction
import io.github.joelkanyi.sain.SignatureState
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.SetSignatureAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.utils.imageBitmapToByteArray

@Composable
fun SignatureDialog(posUI: PosUI, onDismissRequest: () -> Unit) {
    // Latest captured signature bitmap: written by the save callback, set to null by clear, and
    // read by submit.
    var image: ImageBitmap? by remember {
        mutableStateOf<ImageBitmap?>(null)
    }

    // Remembered so the pad's strokes survive recomposition of the dialog.
    val signatureState = remember { SignatureState() }

    NoOsk()

    // The action buttons sit in the text slot under the pad; the dialog's own confirm slot is
    // empty.
    AlertDialog(onDismissRequest = onDismissRequest, dismissButton = null, confirmButton = {}, icon = {}, title = {}, text = {
        // keep the last non-empty signature
        val saveChangesCallback = remember { { signatureImage: ImageBitmap? ->
            if (signatureImage != null) {
                // A null report is ignored, so a held bitmap is only dropped by the clear action
                // below.
                image = signatureImage
            }
        } }

        Sain(
            modifier = Modifier.fillMaxWidth()
                .height(250.dp)
                .border(
                    BorderStroke(0.5.dp, MaterialTheme.colorScheme.onSurface),
                    RoundedCornerShape(8.dp)
                ),
            state = signatureState,
            onSaveChanges = saveChangesCallback,
            content = { actions ->
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Keyed on actions so the lambda is rebuilt if the pad hands over a new
                    // actions function.
                    val onClear = remember(actions) {
                        {
                            // Needed because the save callback ignores null, so clearing the pad
                            // alone would leave the old bitmap ready to submit.
                            image = null
                            actions(SignatureAction.CLEAR)
                        }
                    }

                    Button(onClear, Modifier.weight(1f)) {
                    }

                    // Rebuilt when actions, posUI or onDismissRequest change, so it never calls
                    // stale references.
                    val onSubmit: () -> Unit = remember(actions, posUI, onDismissRequest) {
                        {
                            actions(SignatureAction.COMPLETE)
                            // If image is still null when read, or no websocket is present,
                            // nothing is sent and the dialog stays open; the payload is the PNG
                            // bytes with the PNG type wrapped in EnumWrapper.
                            image?.let { bitmap ->
                                posUI.posWebsocket.value?.send(
                                    SetSignatureAction(
                                        "internal",
                                        Image(
                                            imageBitmapToByteArray(bitmap),
                                            EnumWrapper(
                                                Image.TypeEnum.PNG.name,
                                                arrayOf(Image.TypeEnum.PNG),
                                                Image.TypeEnum::class
                                            )
                                        ),
                                        null
                                    )
                                ) {
                                    onDismissRequest() // after the signature has been sent
                                }
                            }
                        }
                    }
                    Button(
                        onClick = onSubmit,
                        modifier = Modifier.weight(1f),
                        content = {
                        }
                    )
                }
            }
        )
    }
    )
}
