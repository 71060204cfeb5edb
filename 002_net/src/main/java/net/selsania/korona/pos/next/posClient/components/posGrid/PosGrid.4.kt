package net.selsania.korona.pos.next.posClient.components.posGrid

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.shared.theme.customColorScheme

// Grid colour helpers: map a button colour enum to the on-container colour and to the
// container colour of the matching theme colour group.

@Composable
internal fun PosLayout.PosPageButton.ColorEnum.toColor(): Color {
    // Used as an expression, this when must cover every constant, so a new colour fails to compile
    // until it is mapped here and in toBackgroundColor.
    val color = when(this)
    {
        PosLayout.PosPageButton.ColorEnum.BLUE -> customColorScheme.current.value.blue.onColorContainer
        PosLayout.PosPageButton.ColorEnum.CYAN -> customColorScheme.current.value.cyan.onColorContainer
        PosLayout.PosPageButton.ColorEnum.GREEN -> customColorScheme.current.value.green.onColorContainer
        PosLayout.PosPageButton.ColorEnum.MAGENTA -> customColorScheme.current.value.magenta.onColorContainer
        // NONE has no custom group and falls back to the theme's primary container pair, as in
        // toBackgroundColor.
        PosLayout.PosPageButton.ColorEnum.NONE -> MaterialTheme.colorScheme.onPrimaryContainer
        PosLayout.PosPageButton.ColorEnum.ORANGE -> customColorScheme.current.value.orange.onColorContainer
        PosLayout.PosPageButton.ColorEnum.RED -> customColorScheme.current.value.red.onColorContainer
        PosLayout.PosPageButton.ColorEnum.YELLOW -> customColorScheme.current.value.yellow.onColorContainer
    }

    return color
}

/**
 * Must be composable to read MaterialTheme.colorScheme. Keep each constant on the same group as
 * toColor, so its text stays readable on this container.
 */
@Composable
internal fun PosLayout.PosPageButton.ColorEnum.toBackgroundColor(): Color {
    val color = when(this)
    {
        PosLayout.PosPageButton.ColorEnum.BLUE -> customColorScheme.current.value.blue.colorContainer
        PosLayout.PosPageButton.ColorEnum.CYAN -> customColorScheme.current.value.cyan.colorContainer
        PosLayout.PosPageButton.ColorEnum.GREEN -> customColorScheme.current.value.green.colorContainer
        PosLayout.PosPageButton.ColorEnum.MAGENTA -> customColorScheme.current.value.magenta.colorContainer
        PosLayout.PosPageButton.ColorEnum.NONE -> MaterialTheme.colorScheme.primaryContainer
        PosLayout.PosPageButton.ColorEnum.ORANGE -> customColorScheme.current.value.orange.colorContainer
        PosLayout.PosPageButton.ColorEnum.RED -> customColorScheme.current.value.red.colorContainer
        PosLayout.PosPageButton.ColorEnum.YELLOW -> customColorScheme.current.value.yellow.colorContainer
    }

    return color
}
