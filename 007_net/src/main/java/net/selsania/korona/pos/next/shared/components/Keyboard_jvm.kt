package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Grid button of the keyboard: a shadowed, clickable box with an optional icon and label.
 */
@Composable
private fun KeyboardGridButton(
    text: String? = null,
    icon: ImageVector? = null,
    color: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    backGroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    fontSize: TextUnit = 14.sp,
    onClick: () -> Unit = {},
) {
    // Order matters: padding first leaves a 2dp gap between keys so shadows do not overlap, the
    // shadow is drawn before the clip so it is not cut off, and the background comes after the
    // clip so it takes the rounded corners.
    Box(
        modifier = Modifier
            .padding(2.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(4.dp),
                spotColor = Color.Gray,
                ambientColor = Color.Gray,
            )
            .clip(RoundedCornerShape(8.dp))
            .fillMaxSize()
            .background(backGroundColor)
            .focusable(false)
            .onPlatformClick(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.focusable(false),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.focusable(false),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.focusable(false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (icon != null) {
                        // The 8dp end gap appears only when a label follows, so an icon-only key
                        // stays centred.
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = if (text != null) 8.dp else 0.dp)
                                .focusable(false),
                            tint = color,
                        )
                    }
                    // With both text and icon null the key renders as an empty, still clickable
                    // box.
                    if (text != null) {
                        BoxWithConstraints(
                            modifier = Modifier.focusable(false),
                        ) {
                            // The constraints scope goes in as `this`, so the label content sees
                            // the space left beside any icon.
                            keyboardGridButtonContent(fontSize, text, color, this)
                        }
                    }
                }
            }
        }
    }
}
