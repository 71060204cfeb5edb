/*
 * Reports printer paper status as subscription content. The status is held in an EnumWrapper and
 * encoded through the nested Serializer object, which hands all work to EnumWrapperSerializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("Printer")
data class Printer(@Serializable(with = PaperStatus.Serializer::class)
                   val paperStatus: EnumWrapper<PaperStatus>
) : SubscriptionContent {

  @Serializable
  @SerialName("PaperStatus")
  enum class PaperStatus {
    SUFFICIENT, NEAR_END, END, NOT_PROVIDED;

    /**
     * The "by" delegation forwards every KSerializer call to EnumWrapperSerializer, which is given
     * a lambda returning the PaperStatus constants and the enum class.
     */
    object Serializer : KSerializer<EnumWrapper<PaperStatus>> by EnumWrapperSerializer({ entries.toTypedArray() }, PaperStatus::class)
  }
}
