package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * A model holding the data of single voucher transaction.
 */
@Serializable
@SerialName(value = "VoucherTransaction")
data class VoucherTransaction(

  /**
   * The remaining balance of the according voucher.
   */
  @Serializable(with = JavaBigDecimalSerializer::class) @JsonSchema.Description(
    "The remaining balance of the according voucher."
  ) val balanceAmount: BigDecimal = BigDecimal.ZERO,

  /**
   * The validity expiration date of the according voucher.
   */
  @JsonSchema.Description("The validity expiration date of the according voucher.") val validTo: String = "",

  /**
   * The description of the voucher transaction (Title).
   */
  @JsonSchema.Description("The description of the voucher transaction (Title).") val description: String = "",

  /**
   * The number of the voucher definition.
   */
  @JsonSchema.Description("The number of the voucher definition.")
  val voucherDefinitionNumber: String = "",

  /**
   * The number of the according voucher.
   */
  @JsonSchema.Description("The number of the according voucher.") val voucherNumber: String = "",

  /**
   * The amount of the voucher transaction.
   */
  @Serializable(with = JavaBigDecimalSerializer::class) @JsonSchema.Description(
    "The amount of the voucher transaction."
  ) val amount: BigDecimal = BigDecimal.ZERO,

  /**
   * Indicates, whether this voucher transaction is voided or not.
   */
  @JsonSchema.Description("Indicates, whether this voucher transaction is voided or not.") val voided: Boolean = false,

  /**
   * An optional comment on the voucher transaction.
   */
  @JsonSchema.Description("An optional comment on the voucher transaction.") val comment: String = "",

  /**
   * The booking time of the voucher transaction.
   */
  @JsonSchema.Description("The booking time of the voucher transaction.") val bookingTime: String = "",

  /**
   * The tax amount of the voucher transaction.
   */
  @Serializable(with = JavaBigDecimalSerializer::class) @JsonSchema.Description(
    "The tax amount of the voucher transaction."
  ) val taxAmount: BigDecimal = BigDecimal.ZERO,


  /**
   * The tax percent of the voucher transaction.
   */
  @JsonSchema.Description("The tax percent of the voucher transaction.") val taxPercent: String = "0",
)
