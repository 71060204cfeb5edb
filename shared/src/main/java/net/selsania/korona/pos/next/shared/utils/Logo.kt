/*
 * Loads the logo drawable from the generated Compose resources and shows it as an Image. logoImage
 * gets its painter through logoImagePainter, so both must be called during composition.
 */
package net.selsania.korona.pos.next.shared.utils

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import net.selsania.korona.pos.next.shared.generated.resources.Res
import net.selsania.korona.pos.next.shared.generated.resources.logo
import org.jetbrains.compose.resources.painterResource

@Composable
fun logoImagePainter(): Painter {
    return painterResource(Res.drawable.logo)
}

@Composable
fun logoImage(modifier: Modifier) {
    val painter = logoImagePainter()

    Image(
        painter = painter,
        contentDescription = "Logo",
        modifier = modifier
    )
}
