/*
 * Defines a serializable printer subscription update that carries the paper state twice, under a
 * deprecated field and its replacement; both fields are wrapped in EnumWrapper and encoded through
 * the nested serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/** Printer state subscription update.  */
@Serializable
@SerialName("Printer")
data class Printer(
  @Deprecated("Use paperState instead")
  @Serializable(with = PaperState.Serializer::class)
  val paperStatus: EnumWrapper<PaperState>,
  @Serializable(with = PaperState.Serializer::class)
  val paperState: EnumWrapper<PaperState>
): SubscriptionContent {

  @Serializable
  @SerialName("PaperState")
  enum class PaperState {
    SUFFICIENT,
    NEAR_END,
    END,
    NOT_PROVIDED;

    /**
     * Delegates all encoding to EnumWrapperSerializer, passing the enum's entries and class, so
     * both paper fields share one serializer.
     */
    object Serializer: KSerializer<EnumWrapper<PaperState>> by EnumWrapperSerializer({ entries.toTypedArray() }, PaperState::class)
  }
}
