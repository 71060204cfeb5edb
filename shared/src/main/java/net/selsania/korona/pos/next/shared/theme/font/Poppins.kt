/*
 * Builds one Compose FontFamily holding eighteen faces of a single typeface: nine upright weights
 * from Thin to Black, then the same nine weights in italic. Each face comes from a generated
 * resource accessor and is tagged with its weight and style, so text asking for, say,
 * FontWeight.SemiBold with FontStyle.Italic matches exactly one entry rather than a synthesized
 * face.
 */
package net.selsania.korona.pos.next.shared.theme.font

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import net.selsania.korona.pos.next.shared.generated.resources.*

import org.jetbrains.compose.resources.Font

/**
 * Composable because the resource-backed Font calls are composable, so callers must build the
 * family inside composition, for example while setting up the theme typography.
 */
@Composable
fun PoppinsFont() = FontFamily(
    Font(Res.font.Poppins_Thin, weight = FontWeight.Thin),
    Font(Res.font.Poppins_ExtraLight, weight = FontWeight.ExtraLight),
    Font(Res.font.Poppins_Light, weight = FontWeight.Light),
    Font(Res.font.Poppins_Regular, weight = FontWeight.Normal),
    Font(Res.font.Poppins_Medium, weight = FontWeight.Medium),
    Font(Res.font.Poppins_SemiBold, weight = FontWeight.SemiBold),
    Font(Res.font.Poppins_Bold, weight = FontWeight.Bold),
    Font(Res.font.Poppins_ExtraBold, weight = FontWeight.ExtraBold),
    Font(Res.font.Poppins_Black, weight = FontWeight.Black),

    Font(Res.font.Poppins_ThinItalic, weight = FontWeight.Thin, style = FontStyle.Italic),
    Font(Res.font.Poppins_ExtraLightItalic, weight = FontWeight.ExtraLight, style = FontStyle.Italic),
    Font(Res.font.Poppins_LightItalic, weight = FontWeight.Light, style = FontStyle.Italic),
    Font(Res.font.Poppins_Italic, weight = FontWeight.Normal, style = FontStyle.Italic),
    Font(Res.font.Poppins_MediumItalic, weight = FontWeight.Medium, style = FontStyle.Italic),
    Font(Res.font.Poppins_SemiBoldItalic, weight = FontWeight.SemiBold, style = FontStyle.Italic),
    Font(Res.font.Poppins_BoldItalic, weight = FontWeight.Bold, style = FontStyle.Italic),
    Font(Res.font.Poppins_ExtraBoldItalic, weight = FontWeight.ExtraBold, style = FontStyle.Italic),
    Font(Res.font.Poppins_BlackItalic, weight = FontWeight.Black, style = FontStyle.Italic),
)
