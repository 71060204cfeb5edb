package net.selsania.korona.pos.next.shared.theme.font

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import net.selsania.korona.pos.next.shared.generated.resources.*

import org.jetbrains.compose.resources.Font

/**
 * Each entry pairs a bundled Poppins file with the weight and style that Compose matches against a
 * TextStyle. Resource Font() is itself composable, so this family can only be built during
 * composition, for example while setting up typography.
 */
@Composable
fun PoppinsFont() = FontFamily(
    Font(Res.font.poppins_Thin, weight = FontWeight.Thin),
    Font(Res.font.poppins_ExtraLight, weight = FontWeight.ExtraLight),
    Font(Res.font.poppins_Light, weight = FontWeight.Light),
    Font(Res.font.poppins_Regular, weight = FontWeight.Normal),
    Font(Res.font.poppins_Medium, weight = FontWeight.Medium),
    Font(Res.font.poppins_SemiBold, weight = FontWeight.SemiBold),
    Font(Res.font.poppins_Bold, weight = FontWeight.Bold),
    Font(Res.font.poppins_ExtraBold, weight = FontWeight.ExtraBold),
    Font(Res.font.poppins_Black, weight = FontWeight.Black),

    Font(Res.font.poppins_ThinItalic, weight = FontWeight.Thin, style = FontStyle.Italic),
    Font(Res.font.poppins_ExtraLightItalic, weight = FontWeight.ExtraLight, style = FontStyle.Italic),
    Font(Res.font.poppins_LightItalic, weight = FontWeight.Light, style = FontStyle.Italic),
    Font(Res.font.poppins_Italic, weight = FontWeight.Normal, style = FontStyle.Italic),
    Font(Res.font.poppins_MediumItalic, weight = FontWeight.Medium, style = FontStyle.Italic),
    Font(Res.font.poppins_SemiBoldItalic, weight = FontWeight.SemiBold, style = FontStyle.Italic),
    Font(Res.font.poppins_BoldItalic, weight = FontWeight.Bold, style = FontStyle.Italic),
    Font(Res.font.poppins_ExtraLightItalic, weight = FontWeight.ExtraBold, style = FontStyle.Italic),
    Font(Res.font.poppins_BlackItalic, weight = FontWeight.Black, style = FontStyle.Italic),
)
