/*
 * Wires the German and English Translations into Lyricist for Compose: Strings maps language tags
 * to translation sets, and the two composables forward to Lyricist's generic rememberStrings and
 * ProvideStrings with that map and LocalStrings filled in.
 */
package cafe.adriel.lyricist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.intl.Locale

import net.selsania.korona.pos.next.posClient.translations.Translations
import net.selsania.korona.pos.next.posClient.translations.deTranslations
import net.selsania.korona.pos.next.posClient.translations.enTranslations

val Strings: Map<String, Translations> = mapOf(
    "de" to deTranslations,
    "en" to enTranslations,
)

/**
 * A static local: enTranslations is what composables outside any ProvideStrings read, and changing
 * the provided value recomposes the whole provided subtree.
 */
val LocalStrings: ProvidableCompositionLocal<Translations> = staticCompositionLocalOf { enTranslations }

/**
 * By default the device locale, such as "de-DE", is the current tag and "en" is the fallback.
 */
@Composable
fun rememberStrings(
    defaultLanguageTag: String = "en",
    currentLanguageTag: String = Locale.current.toLanguageTag()
): Lyricist<Translations> = rememberStrings(
    translations = Strings,
    defaultLanguageTag = defaultLanguageTag,
    currentLanguageTag = currentLanguageTag
)

@Composable
fun ProvideStrings(
    lyricist: Lyricist<Translations> = rememberStrings(),
    content: @Composable () -> Unit
) = ProvideStrings(lyricist, LocalStrings, content)
