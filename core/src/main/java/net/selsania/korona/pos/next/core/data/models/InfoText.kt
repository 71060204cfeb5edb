/*
 * Models an info text (text, optional image, active flag, id, number) and converts it between the
 * apiv3 model, the calculations receipt model and the printer model. The companion is a
 * ReferenceConverter backed by InfoTextDao, with fromApiv3 as its converter and toFallback
 * building an inactive placeholder from a bare model reference. When images are read from the API,
 * they are resolved through posNext's shared object cache before falling back to the master data
 * database. Type maps one to one onto the apiv3 type enum.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.Image as ApiImage
import cloud.apiv3.model.InfoText as ApiInfoText
import cloud.apiv3.model.InfoText.TypeEnum as ApiTypeEnum
import cloud.apiv3.model.ModelReference as ApiModelReference
import cloud.apiv3.model.WithRevision
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.InfoTextDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.getOrNull
import net.selsania.korona.pos.calculations.core.receipt.InfoText as CalcInfoText
import net.selsania.korona.pos.calculations.core.receipt.createInfoTextManual
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.Image as PrinterImage
import net.selsania.korona.pos.next.print.next.models.receipt.InfoText as PrinterInfoText

/**
 * Matching is not one to one, only symmetric. For example [A, A, B] and [A, B, B] have equal size
 * and every element finds a partner with the same text and image, so they merge. Two empty lists
 * also merge.
 */
fun List<InfoText>.canMerge(other: List<InfoText>): Boolean {
    return this.size == other.size &&
            this.all { other.any { o -> o.canMerge(it) } } &&
            other.all { this.any { m -> m.canMerge(it) } }
}

/**
 * id defaults to a fresh random UUID, so two InfoTexts built without an id are not equal as data
 * classes even with identical text. canMerge compares only text and image. externallyManaged is
 * true for values from fromApiv3 and from Defined calculation texts.
 */
@Serializable
data class InfoText(
    val active: Boolean = true,
    val image: Image? = null,
    val text: String,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID = UUID.randomUUID(),
    override val number: String = "",
    val externallyManaged: Boolean = false,
) : IdNumberModel, ToApiv3Convertable<ApiInfoText>,
    ToCalculationsConvertable<CalcInfoText>, ToPrinterConvertable<PrinterInfoText> {
    override fun toApiv3(): ApiInfoText {
        return Companion.toApiv3(this)
    }

    /**
     * The image is converted first because its conversion is suspending. The InfoText itself is
     * passed as the identifier, and the result is always a Manual calculation text, whatever
     * externallyManaged says.
     */
    override suspend fun toCalculations(posNext: PosNext): CalcInfoText.Manual {
        val image = image?.toCalculations(posNext)

        return createInfoTextManual(
            identifier = this,
            text = text,
            image = image,
        )
    }

    /**
     * A missing image becomes an empty PrinterImage, so the printer model never receives a null
     * image.
     */
    override fun toPrinter(posNext: PosNext): PrinterInfoText {
        val image = image?.toPrinter(posNext) ?: PrinterImage()

        return PrinterInfoText(
            text = text,
            image = image,
        )
    }

    /**
     * id, number, active and externallyManaged are ignored, so a manual and an API-loaded text
     * with the same content count as mergeable.
     */
    fun canMerge(other: InfoText): Boolean {
        return this.text == other.text &&
                this.image == other.image
    }

    companion object : ReferenceConverter<InfoText, ApiInfoText>(
        dao = InfoTextDao,
        apiConverter = { it, p, fb -> InfoText.fromApiv3(it, p, fb) },
    ), Apiv3Converter<InfoText, ApiInfoText>,
        FromCalculationsConvertable<InfoText, CalcInfoText> {

        // active is true only when the API flag is explicitly true. A null flag gives false,
        // unlike the constructor default of true.
        override fun fromApiv3(input: ApiInfoText, posNext: PosNext, useFallback: Boolean): InfoText {
            val active = input.active == true
            val imageRevision: WithRevision? = input.image?.id?.let { notNullId ->
                posNext.whenContains(ApiImage::class) {
                    // Cached image first, otherwise loaded from the master data and put into the cache
                    val cached = if (posNext.objectsToCache.containsKey(ApiImage::class)) {
                        posNext.objectsToCache[ApiImage::class]
                            ?.getOrNull(notNullId) as? ApiImage
                    } else {
                        null
                    }
                    cached ?: Image.dao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiImage::class)) {
                            val storedCache = posNext.objectsToCache[ApiImage::class]
                            // Only non-null loads are stored, so an image id that is not in the
                            // database is queried again on every conversion.
                            if (storedCache != null && computed != null) {
                                storedCache.put(notNullId, computed)
                            }
                        }
                    }
                }
            }
            val image = imageRevision?.let {
                // The image is converted with useFallback false.
                Image.apiConverter(it as ApiImage, posNext, false)
            }

            // Missing text and number become empty strings. Only a missing id aborts the
            // conversion.
            val text = input.text ?: ""
            val id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )
            val number = input.number ?: ""

            return InfoText(
                active = active,
                image = image,
                text = text,
                id = id,
                number = number,
                externallyManaged = true,
            )
        }

        override fun toApiv3(input: InfoText): ApiInfoText {
            // Arguments are active, id, image reference and number in order, with text named. The
            // image is sent only as a reference, not as a full object.
            return ApiInfoText(input.active, input.id, input.image?.toApiv3Reference(), input.number, text = input.text)
        }

        // Both branches produce a new random id and an empty number. Defined texts are marked
        // externallyManaged, while Manual ones keep the default false.
        override fun fromCalculations(input: CalcInfoText, posNext: PosNext): InfoText {
            return when (input) {
                is CalcInfoText.Defined -> {
                    InfoText(
                        text = input.text(),
                        image = input.image().getOrNull()?.let { Image.fromCalculations(it, posNext) },
                        externallyManaged = true,
                    )
                }

                is CalcInfoText.Manual -> {
                    InfoText(
                        text = input.text(),
                        image = input.image().getOrNull()?.let { Image.fromCalculations(it, posNext) },
                    )
                }
            }


        }

        // A null id becomes UUIDNIL and a null number becomes "Deleted". The result is inactive
        // with empty text.
        override fun toFallback(input: ApiModelReference): InfoText {
            val id = input.id ?: UUIDNIL
            val number = input.number ?: "Deleted"

            return InfoText(
                active = false,
                text = "",
                id = id,
                number = number,
            )
        }
    }

    enum class Type : ToApiv3EnumConvertable<ApiTypeEnum> {
        ITEM, POPUP, RECEIPT, RETURN_REASON, RECEIPT_REVERSAL_REASON;

        override fun toApiv3(): EnumWrapper<ApiTypeEnum> {
            return Companion.toApiv3Enum(this)
        }

        companion object : Apiv3EnumConverter<Type, ApiTypeEnum>() {
            override fun fromApiv3(input: ApiTypeEnum, posNext: PosNext, useFallback: Boolean): Type {
                return when (input) {
                    ApiTypeEnum.ITEM -> ITEM
                    ApiTypeEnum.POPUP -> POPUP
                    ApiTypeEnum.RECEIPT -> RECEIPT
                    ApiTypeEnum.RETURN_REASON -> RETURN_REASON
                    ApiTypeEnum.RECEIPT_REVERSAL_REASON -> RECEIPT_REVERSAL_REASON
                }
            }

            override fun toApiv3(input: Type): ApiTypeEnum {
                return when (input) {
                    ITEM -> ApiTypeEnum.ITEM
                    POPUP -> ApiTypeEnum.POPUP
                    RECEIPT -> ApiTypeEnum.RECEIPT
                    RETURN_REASON -> ApiTypeEnum.RETURN_REASON
                    RECEIPT_REVERSAL_REASON -> ApiTypeEnum.RECEIPT_REVERSAL_REASON
                }
            }

            /**
             * Wraps the mapped constant with its name, a one-element array holding it, and the
             * enum class.
             */
            override fun toApiv3Enum(input: Type): EnumWrapper<ApiTypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), ApiTypeEnum::class)
            }

        }
    }
}
