/*
 * Holds a fiscal transaction locally and maps it to and from the cloud.apiv3 FiscalTransaction
 * model through the companion converter. The instance toApiv3 delegates to the companion, so both
 * directions of the mapping live in one place. Converting in from the API creates a new local id
 * and leaves retailforceStartDocumentData, clientId and fiscalUnitData null. Converting out drops
 * those three fields and the id, so a round trip does not keep them.
 */
package net.selsania.korona.pos.next.core.data.models.fiscal

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.RetailforceStartDocumentData
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

/**
 * Every field except id has a default, so kotlinx.serialization can decode records that lack those
 * keys; timestamps, the UUID and the signature bytes use the custom serializers named on each
 * field.
 */
@Serializable
data class FiscalTransaction(
    val errorDescription: String? = null,
    val failed: Boolean? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val firstProcessTime: OffsetDateTime? = null,
    val fiscalUnit: ModelReference? = null,
    val number: Long? = null,
    val printLink: String? = null,
    val printQrCode: String? = null,
    val printTexts: List<String> = emptyList(),
    val processData: String? = null,
    val processType: String? = null,
    @Serializable(with = ByteArrayWrapperSerializer::class)
    val signature: ByteArrayWrapper? = null,
    val signatureCounter: Long? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val startTime: OffsetDateTime? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    val retailforceStartDocumentData: RetailforceStartDocumentData? = null,
    val clientId: String? = null,
    val fiscalUnitData: FiscalUnitData? = null,
): IdModel, ToApiv3Convertable<cloud.apiv3.model.FiscalTransaction> {
    override fun toApiv3(): cloud.apiv3.model.FiscalTransaction = Companion.toApiv3(this)

    companion object: Apiv3Converter<FiscalTransaction, cloud.apiv3.model.FiscalTransaction> {
        // A null failed becomes false and a null printTexts becomes an empty list, so the local
        // copy never holds null for either of them; the fiscal unit reference is converted with
        // posNext through fromApiv3OrNull.
        override fun fromApiv3(
            input: cloud.apiv3.model.FiscalTransaction,
            posNext: PosNext,
            useFallback: Boolean
        ): FiscalTransaction {
            // The id is a new random UUID rather than one read from the input, so converting the
            // same API object twice yields two models whose ids differ, and data-class equality
            // between them is false.
            return FiscalTransaction(
                errorDescription = input.errorDescription,
                failed = input.failed ?: false,
                finishTime = input.finishTime,
                firstProcessTime = input.firstProcessTime,
                fiscalUnit = ModelReference.fromApiv3OrNull(
                    input.fiscalUnit,
                    posNext
                ),
                printTexts = input.printTexts ?: emptyList(),
                number = input.number,
                printLink = input.printLink,
                printQrCode = input.printQrCode,
                processData = input.processData,
                processType = input.processType,
                signature = input.signature,
                signatureCounter = input.signatureCounter,
                startTime = input.startTime,
                id = UUID.randomUUID(),
            )
        }


        override fun toApiv3(input: FiscalTransaction): cloud.apiv3.model.FiscalTransaction {
            // Start, finish and first-process times go through truncateForStudio before sending;
            // failed is sent as stored, so a locally built model with a null failed sends null
            // rather than false.
            return cloud.apiv3.model.FiscalTransaction(
                errorDescription = input.errorDescription,
                failed = input.failed,
                finishTime = input.finishTime?.truncateForStudio(),
                firstProcessTime = input.firstProcessTime?.truncateForStudio(),
                // The nil UUID is sent as a missing id
                fiscalUnit = input.fiscalUnit?.toApiv3()?.let {
                    // Name and number are copied unchanged: a reference with id UUIDNIL and a name
                    // reaches the API with a null id but the same name and number.
                    cloud.apiv3.model.ModelReference(if (it.id == UUIDNIL) null else it.id, it.name, it.number)
                },
                printTexts = input.printTexts,
                number = input.number,
                printLink = input.printLink,
                printQrCode = input.printQrCode,
                processData = input.processData,
                processType = input.processType,
                signature = input.signature,
                signatureCounter = input.signatureCounter,
                startTime = input.startTime?.truncateForStudio(),
            )
        }
    }
}
