/*
 * Pairs a transaction number with its source, held in an EnumWrapper and serialized by the nested
 * Source.Serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("OriginalPosTransaction")
data class OriginalPosTransaction(
    val number: String,
    @Serializable(with = Source.Serializer::class)
    val source: EnumWrapper<Source>,
) {

    @Suppress("EnumEntryName")
    @Serializable
    @SerialName("OriginalPosTransaction.Source")
    enum class Source {
        LOCAL,
        BACKOFFICE,
        /**
         * Kotlin requires this semicolon because the enum body declares a member after its
         * entries.
         */
        ;

        /**
         * Delegates all KSerializer calls to EnumWrapperSerializer, passing a lambda that returns
         * every Source entry, and the Source class.
         */
        object Serializer : KSerializer<EnumWrapper<Source>> by EnumWrapperSerializer(
            { Source.entries.toTypedArray() },
            Source::class
        )
    }
}
