/*
 * Builds the app's Material theme and shares mutable theme state through composition locals.
 * AppTheme remembers its own states and provides them, so descendants can read and write them.
 * Writing the theme state recomposes AppTheme, which then picks the matching dark or light
 * Material scheme and extended scheme. The locals' default values apply only outside AppTheme.
 * Every typography style is the Material default with only the font replaced.
 */
package net.selsania.korona.pos.next.shared.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import net.selsania.korona.pos.next.shared.theme.font.PoppinsFont
import unnamed.ColorFamily
import unnamed.ExtendedColorScheme

/** The theme the app shows; the settings switch it. */
val LocalTheme = compositionLocalOf<MutableState<AppTheme>> { mutableStateOf(AppTheme.LIGHT) }

/** Whether the app runs on a desktop; the app sets it at start. */
val IsDesktop = compositionLocalOf<MutableState<Boolean>> { mutableStateOf(false) }

/** The window mode of the desktop app. */
val DesktopScreen = compositionLocalOf<MutableState<DesktopScreenSize>> { mutableStateOf(DesktopScreenSize.WINDOW) }

/** The extended colours of the current theme. */
val customColorScheme = compositionLocalOf<MutableState<ExtendedColorScheme>> { mutableStateOf(extendedLight) }

/**
 * Builds a ColorFamily from the given colour and container plus two fixed colours, white and a
 * constant, that every light family shares.
 */
private fun family(color: Color, container: Color) = ColorFamily(color, Color.White, container, Color(0xFF1C1B1F))

/**
 * Dark counterpart of family, with black and a second constant in place of the light-theme fixed
 * colours.
 */
private fun darkFamily(color: Color, container: Color) = ColorFamily(color, Color.Black, container, Color(0xFFF4EFF4))

private val extendedLight = ExtendedColorScheme(
    yellow = family(Color(0xFF7A5F00), Color(0xFFFFE08A)),
    cyan = family(Color(0xFF006874), Color(0xFF97F0FF)),
    blue = family(Color(0xFF1F5FA8), Color(0xFFD3E3FF)),
    red = family(Color(0xFFB3261E), Color(0xFFF9DEDC)),
    green = family(Color(0xFF2E6B30), Color(0xFFB8F0B1)),
    orange = family(Color(0xFF9A4500), Color(0xFFFFDBC8)),
    magenta = family(Color(0xFF8E2C8A), Color(0xFFFFD6F8)),
)

/**
 * Holds the same seven families as extendedLight, so any code reading customColorScheme finds each
 * colour in both themes.
 */
private val extendedDark = ExtendedColorScheme(
    yellow = darkFamily(Color(0xFFEEC248), Color(0xFF5C4600)),
    cyan = darkFamily(Color(0xFF4FD8EB), Color(0xFF004F58)),
    blue = darkFamily(Color(0xFFA4C8FF), Color(0xFF004689)),
    red = darkFamily(Color(0xFFF2B8B5), Color(0xFF8C1D18)),
    green = darkFamily(Color(0xFF9CD496), Color(0xFF14521B)),
    orange = darkFamily(Color(0xFFFFB68B), Color(0xFF753400)),
    magenta = darkFamily(Color(0xFFFFAAF2), Color(0xFF711370)),
)

/**
 * Material theme of every client, in the Poppins font, with the composition locals above. The
 * colours follow LocalTheme.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // These states are remembered in AppTheme itself, so each call site owns its values. They
    // start as light, not desktop and windowed whenever AppTheme enters composition.
    val theme = remember { mutableStateOf(AppTheme.LIGHT) }
    val isDesktop = remember { mutableStateOf(false) }
    val desktopScreen = remember { mutableStateOf(DesktopScreenSize.WINDOW) }
    val isDark = theme.value == AppTheme.DARK
    val extended = remember { mutableStateOf(extendedLight) }
    // The value is reassigned on each recomposition, so the extended scheme always follows the
    // current theme state.
    extended.value = if (isDark) extendedDark else extendedLight

    // Gets the same isDark flag that selects the colour schemes below.
    SystemAppearance(isDark)
    CompositionLocalProvider(
        LocalTheme provides theme,
        IsDesktop provides isDesktop,
        DesktopScreen provides desktopScreen,
        customColorScheme provides extended,
    ) {
        // The font and base typography are rebuilt on each recomposition. Sizes and weights stay
        // at the Material defaults.
        val font = PoppinsFont()
        val base = Typography()
        MaterialTheme(
            colorScheme = if (isDark) darkColorScheme() else lightColorScheme(),
            typography = Typography(
                displayLarge = base.displayLarge.poppins(font),
                displayMedium = base.displayMedium.poppins(font),
                displaySmall = base.displaySmall.poppins(font),
                headlineLarge = base.headlineLarge.poppins(font),
                headlineMedium = base.headlineMedium.poppins(font),
                headlineSmall = base.headlineSmall.poppins(font),
                titleLarge = base.titleLarge.poppins(font),
                titleMedium = base.titleMedium.poppins(font),
                titleSmall = base.titleSmall.poppins(font),
                bodyLarge = base.bodyLarge.poppins(font),
                bodyMedium = base.bodyMedium.poppins(font),
                bodySmall = base.bodySmall.poppins(font),
                labelLarge = base.labelLarge.poppins(font),
                labelMedium = base.labelMedium.poppins(font),
                labelSmall = base.labelSmall.poppins(font),
            ),
            content = content
        )
    }
}

/**
 * copy keeps every other property of the style and replaces only the font family.
 */
private fun TextStyle.poppins(font: androidx.compose.ui.text.font.FontFamily) = copy(fontFamily = font)
