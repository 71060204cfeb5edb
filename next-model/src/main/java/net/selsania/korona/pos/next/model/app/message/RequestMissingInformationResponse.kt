/*
 * Defines the FailureResult that tells a client which information an action still lacks. It pairs
 * that information with a copy of the action itself. The response holds one
 * MissingInformationAction, a sealed polymorphic interface. Each nested variant carries the
 * original action, and all variants but SwitchPosTransactionStateAction also carry
 * MissingInformation entries typed by the variant's own Information enum. Each of those enums is
 * serialized as an EnumWrapper through a Serializer object that delegates to
 * enumWrapperSerializer. The prerequisites list holds further responses of this same type, so a
 * reader must treat the structure as recursive.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.enumWrapperSerializer

/**
 * Sent as a FailureResult when an action cannot finish without more input. Each entry in
 * prerequisites has the same shape and may carry its own prerequisites, so the list can nest to
 * any depth.
 */
@Serializable
@SerialName("RequestMissingInformationResponse")
@JsonSchema.Definition(id = "RequestMissingInformationResponse")
data class RequestMissingInformationResponse(
  @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
  override val contextId: String,
  @JsonSchema.Description("The action that has been performed and that needs to have more information.")
  val missingInformationAction: MissingInformationAction,
  @JsonSchema.Description("If optional is true the action is not required to send.")
  val optional: Boolean,
  @JsonSchema.Description("The RequestMissingInformationResponse in the list must be processed beforehand.")
  val prerequisites: List<RequestMissingInformationResponse>,
) : FailureResult {

  @Serializable
  @Polymorphic
  @SerialName("MissingInformationAction")
  sealed interface MissingInformationAction

  /**
   * The action property uses the fully qualified type because inside this class the bare name
   * AddSaleBundleAction resolves to this nested class.
   */
  @Serializable
  @SerialName("MissingInformationAction.AddSaleBundleAction")
  data class AddSaleBundleAction(
    @JsonSchema.Description("A list of missing fields.")
    val missingInformation: List<MissingInformation<@Serializable(with = Information.Serializer::class) EnumWrapper<Information>>>,
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction,
  ) : MissingInformationAction {
    /**
     * Kinds of information an AddSaleBundleAction can lack. Several can be requested at once,
     * because missingInformation is a list.
     */
    enum class Information {
      PRICE,
      SERIAL_NUMBERS,
      /**
       * The semicolon is required because the enum declares a member after its entries.
       */
      ;

      object Serializer : KSerializer<EnumWrapper<Information>> by enumWrapperSerializer()
    }
  }

  /**
   * Carries only the action, with no missingInformation field.
   */
  @Serializable
  @SerialName("MissingInformationAction.SwitchPosTransactionStateAction")
  data class SwitchPosTransactionStateAction(
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction,
  ) : MissingInformationAction

  /**
   * Same shape as AddSaleBundleAction. The list form lets one response ask for both PIN and
   * PASSWORD.
   */
  @Serializable
  @SerialName("MissingInformationAction.AuthorizeCashierAction")
  data class AuthorizeCashierAction(
    @JsonSchema.Description("A list of missing fields.")
    val missingInformation: List<MissingInformation<@Serializable(with = Information.Serializer::class) EnumWrapper<Information>>>,
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction,
  ) : MissingInformationAction {
    enum class Information {
      PIN,
      PASSWORD,
      ;

      object Serializer : KSerializer<EnumWrapper<Information>> by enumWrapperSerializer()
    }
  }

  /**
   * A list with a single possible kind, SERIAL_NUMBERS. The response may still hold several
   * entries of that kind, each with its own options and description.
   */
  @Serializable
  @SerialName("MissingInformationAction.AddAccountTransactionAction")
  data class AddAccountTransactionAction(
    @JsonSchema.Description("A list of missing fields.")
    val missingInformation: List<MissingInformation<@Serializable(with = Information.Serializer::class) EnumWrapper<Information>>>,
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction,
  ) : MissingInformationAction {
    enum class Information {
      SERIAL_NUMBERS,
      ;

      object Serializer : KSerializer<EnumWrapper<Information>> by enumWrapperSerializer()
    }
  }

  /**
   * Unlike the list-based variants, missingInformation here is a single value, so its JSON is one
   * object rather than an array.
   */
  @Serializable
  @SerialName("MissingInformationAction.AnswerVerificationAction")
  data class AnswerVerificationAction(
    @JsonSchema.Description("A list of missing fields.")
    val missingInformation: MissingInformation<@Serializable(with = Information.Serializer::class) EnumWrapper<Information>>,
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction,
  ) : MissingInformationAction {
    /**
     * Four kinds are possible, but the single missingInformation value means one response asks for
     * exactly one of them.
     */
    enum class Information {
      ANSWER,
      CHECK,
      DATE_OF_BIRTH,
      OK,
      ;

      object Serializer : KSerializer<EnumWrapper<Information>> by enumWrapperSerializer()
    }
  }

  /**
   * ANSWER is the only kind, so the entry's options and description carry what varies: the answers
   * to choose from and the text to show.
   */
  @Serializable
  @SerialName("MissingInformationAction.AnswerAdditionalInfoAction")
  data class AnswerAdditionalInfoAction(
    @JsonSchema.Description("A list of missing fields.")
    val missingInformation: MissingInformation<@Serializable(with = Information.Serializer::class) EnumWrapper<Information>>,
    @JsonSchema.Description("The action that has been performed and that needs to have more information.")
    val action: net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction,
  ) : MissingInformationAction {
    enum class Information {
      ANSWER,
      ;

      object Serializer : KSerializer<EnumWrapper<Information>> by enumWrapperSerializer()
    }
  }

}

/**
 * Private top-level text, visible only within this file.
 */
private val missingFieldsDescription = "A list of missing fields."

private val actionDescription = "The action that has been performed and that needs to have more information."
