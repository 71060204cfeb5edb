package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.utils.image

/**
 * Fills all space given by its parent. With a null onClick the button gets no click handling, and
 * with a null borderColor it has no border.
 */
@Composable
fun GridButton(
    text: String?,
    color: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    backGroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    fontSize: TextUnit = 14.sp,
    borderColor: Color? = null,
    icon: ImageVector? = null,
    imagePath: String? = null,
    imageUrl: String? = null,
    onClick: (() -> Unit)? = null
) {
    // state for if we are displaying the text of the button - this is so we can show on very small buttons
    // without a description.
    var isTextVisible by remember { mutableStateOf(true) }

    // Modifier order matters here. Padding first leaves a 2.dp gap for the shadow. Clip comes
    // before background and clickable, so the fill and the ripple keep the rounded corners. The
    // border reuses the 8.dp clip shape so it follows the same outline.
    Box(
        modifier = Modifier
            .padding(2.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(4.dp),
                ambientColor = Color.Gray,
                spotColor = Color.Gray
            )
            .clip(RoundedCornerShape(8.dp))
            .fillMaxSize()
            .background(backGroundColor)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .then(
                if (borderColor != null) Modifier.border(
                    width = 2.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(8.dp)
                ) else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {

        // row for the image and the main text - this is the success scenario if everything fits nicely
        Row(
            modifier = Modifier.focusable(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // column for the image itself
            Column(
                modifier = Modifier.then(
                    if (imagePath != null || imageUrl != null) Modifier.padding(4.dp) else Modifier
                ).focusable(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // imagePath and imageUrl are independent, so if both are set, both images are
                // stacked in this column.
                if (imagePath != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth().focusable(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        image(
                            Modifier.fillMaxHeight(),
                            imagePath,
                            ""
                        )
                    }
                }
                if (imageUrl != null) {
                    val request =  PosNextImageRequest.create(imageUrl)
                    // FillHeight together with fillMaxHeight scales the image to the button
                    // height, and its width follows the image's aspect ratio.
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.fillMaxHeight().padding(start = 4.dp).focusable(),
                        contentScale = ContentScale.FillHeight
                    )
                }
            }

            // column for the main label - icon and then text
            Column(
                modifier = Modifier.focusable().then(if (isTextVisible) Modifier.weight(1f) else Modifier),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier.focusable(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (icon != null) {
                        // The end gap is only added when text follows, so an icon on its own stays
                        // centred.
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = if (text != null) 8.dp else 0.dp,
                                bottom = 0.dp
                            ).focusable(),
                            tint = color
                        )
                    }
                    if (text != null) {
                        BoxWithConstraints(
                            propagateMinConstraints = false,
                            modifier = Modifier.focusable()
                        ) {
                            // This write happens during layout-time composition, and the value
                            // also sets the outer label column's weight, so a change recomposes
                            // the parent. With no image, the text always shows; with an image, it
                            // hides once less than 20.dp of width is left.
                            if (imagePath == null && imageUrl == null) {
                                // if we don't have an image, then we will always show the text
                                isTextVisible = true
                            }
                            else {
                                // otherwise - need to have enough room for the image and the text to be
                                // visible. So if we *can't* have  enough then don't show the text.
                                isTextVisible = maxWidth >= 20.dp
                            }

                            // When hidden, nothing is drawn for the text, but an icon is still
                            // shown.
                            if (isTextVisible) {
                                // calculate the *estimated* number of lines as we don't have access to the
                                // layout otherwise - this happens if the image is really big, leaving really
                                // small amount of text. This isn't an exact science as texts aren't *exactly*
                                // fontsize high - you do need a padding - but it will get us near enough.
                                val estimatedNumberOfLines = (maxHeight.value / fontSize.value).toInt()
                                // maxLines comes from the available height divided by the font
                                // size, e.g. 40.dp / 14.sp gives 2 lines. Under 14.dp the estimate
                                // is 0, so it falls back to 1 because Text needs at least one
                                // line. lineHeight is fontSize + 1, e.g. 14.sp becomes 15.sp.
                                Text(
                                    text = text,
                                    modifier = Modifier.focusable(),
                                    color = color,
                                    fontSize = fontSize,
                                    textAlign = TextAlign.Center,
                                    lineHeight = (fontSize.value + 1).sp,
                                    overflow = TextOverflow.Ellipsis, // this shouldn't really ever ellipsize, but might do as overflow goes under the button
                                    maxLines = if (estimatedNumberOfLines == 0) 1 else estimatedNumberOfLines
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
