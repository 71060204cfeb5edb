/*
 * Binds the German and English translation sets to Lyricist so composables can read the active
 * Translations. rememberStrings builds a Lyricist over the language-tag map from the current
 * locale, and ProvideStrings exposes it through LocalStrings around the given content.
 */
package cafe.adriel.lyricist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.intl.Locale
import net.selsania.korona.pos.next.scoClient.translations.Translations
import net.selsania.korona.pos.next.scoClient.translations.deTranslations
import net.selsania.korona.pos.next.scoClient.translations.enTranslations

/**
 * Keys are language tags matched against the tags given to rememberStrings, whose default tag "en"
 * relies on the "en" entry.
 */
val Strings: Map<String, Translations> = mapOf(
    "de" to deTranslations,
    "en" to enTranslations
)

/**
 * English is what composables read when no ProvideStrings sits above them in the tree.
 */
val LocalStrings: ProvidableCompositionLocal<Translations> =
    staticCompositionLocalOf { enTranslations }

@Composable
fun rememberStrings(
    defaultLanguageTag: String = "en",
    currentLanguageTag: String = Locale.current.toLanguageTag()
): Lyricist<Translations> = rememberStrings(Strings, defaultLanguageTag, currentLanguageTag)

@Composable
fun ProvideStrings(
    lyricist: Lyricist<Translations> = rememberStrings(),
    content: @Composable () -> Unit
) {
    ProvideStrings(
        lyricist,
        LocalStrings,
        content
    )
}
