package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.model.app.message.Language
import cloud.apiv3.model.Language as CloudLanguage

/**
 * Returns the converted [Language] or `null` if the language has no id.
 */
internal fun CloudLanguage.toAppLanguageOrNull(): Language? {
    // A language without an id yields null. A missing name, number or ISO code becomes an empty
    // string.
    return id?.let { languageId ->
        Language(
            id = languageId.toKotlinUUID(),
            name = name.orEmpty(),
            number = number.orEmpty(),
            isoCode = isoCode.orEmpty(),
        )
    }
}
