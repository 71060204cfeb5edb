/*
 * Stand-in for the Sain signature pad (io.github.joelkanyi:sain), which no registry here serves:
 * a box that records pointer strokes and, on COMPLETE, renders them into an ImageBitmap.
 */
package io.github.joelkanyi.sain

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas as GraphicsCanvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize

enum class SignatureAction { CLEAR, COMPLETE }

class SignatureState {
    internal val strokes = mutableStateListOf<List<Offset>>()
    internal val current = mutableStateListOf<Offset>()
    internal val size = mutableStateOf(IntSize.Zero)

    val isEmpty: Boolean get() = strokes.isEmpty() && current.isEmpty()

    fun clear() {
        strokes.clear()
        current.clear()
    }

    /** Draws the strokes black on white; null when nothing is drawn or the pad has no size. */
    fun toImageBitmap(): ImageBitmap? {
        val (width, height) = size.value
        if (isEmpty || width <= 0 || height <= 0) return null
        val bitmap = ImageBitmap(width, height)
        val canvas = GraphicsCanvas(bitmap)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = Color.White })
        val paint = Paint().apply {
            color = Color.Black
            style = PaintingStyle.Stroke
            strokeWidth = 4f
            strokeCap = StrokeCap.Round
        }
        (strokes + listOf(current.toList())).forEach { canvas.drawPath(it.toPath(), paint) }
        return bitmap
    }
}

private fun List<Offset>.toPath() = Path().also { path ->
    forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
    if (size == 1) path.lineTo(first().x + 0.5f, first().y + 0.5f)
}

@Composable
fun Sain(
    modifier: Modifier = Modifier,
    state: SignatureState,
    signatureColor: Color = Color.Black,
    onSaveChanges: (ImageBitmap?) -> Unit,
    content: @Composable (actions: (SignatureAction) -> Unit) -> Unit = {},
) {
    Column {
        Box(
            modifier.onSizeChanged { state.size.value = it }.pointerInput(state) {
                detectDragGestures(
                    onDragStart = { state.current.clear(); state.current.add(it) },
                    onDragEnd = {
                        state.strokes.add(state.current.toList())
                        state.current.clear()
                    },
                    onDrag = { change, _ -> state.current.add(change.position) },
                )
            }
        ) {
            Canvas(Modifier.fillMaxSize()) {
                (state.strokes + listOf(state.current.toList())).forEach {
                    drawPath(it.toPath(), signatureColor, style = Stroke(width = 4f, cap = StrokeCap.Round))
                }
            }
        }
        content { action ->
            when (action) {
                SignatureAction.CLEAR -> {
                    state.clear()
                    onSaveChanges(null)
                }
                SignatureAction.COMPLETE -> onSaveChanges(state.toImageBitmap())
            }
        }
    }
}
