/*
 * Holds an image's raw bytes with its format and optional usage, and converts it between the cloud
 * API model, the receipt printer model and the calculations model. The nested enums map one to one
 * onto the API enums through their companion converters, which the image converters call for the
 * format and usage fields. The Image companion is also a reference converter bound to ImageDao,
 * whose mapping lambda routes back to fromApiv3, and toFallback builds a placeholder image from a
 * bare model reference.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import cloud.apiv3.store.dao.ImageDao
import io.ktor.util.encodeBase64
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.createImage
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
import net.selsania.korona.pos.next.core.utils.extensions.wrap
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.ImageType
import net.selsania.korona.pos.calculations.core.receipt.Image as CalculationsImage
import net.selsania.korona.pos.next.print.next.models.receipt.Image as ReceiptImage

/**
 * Id and number have defaults, so an image built without them, as fromCalculations does, gets a
 * fresh random UUID and an empty number.
 */
@Serializable
data class Image(
    @Serializable(with = ByteArrayWrapperSerializer::class) val data: ByteArrayWrapper,
    val type: Type,
    val usageType: UsageType? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID = UUID.randomUUID(),
    override val number: String = ""
) : IdNumberModel,
    ToApiv3Convertable<cloud.apiv3.model.Image>,
    ToPrinterConvertable<ReceiptImage>,
    ToCalculationsConvertable<CalculationsImage> {

    /**
     * Only two formats exist; every conversion below switches over both, so adding a constant
     * makes each exhaustive when fail to compile until it is mapped.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.Image.TypeEnum> {
        PNG, JPG;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Image.TypeEnum> = Type.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.Image.TypeEnum>() {
            // posNext and useFallback are not read; the mapping depends only on the API constant.
            override fun fromApiv3(
                input: cloud.apiv3.model.Image.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): Type {
                return when (input) {
                    cloud.apiv3.model.Image.TypeEnum.PNG -> PNG
                    cloud.apiv3.model.Image.TypeEnum.JPG -> JPG
                }
            }

            override fun toApiv3(input: Type): cloud.apiv3.model.Image.TypeEnum {
                return when (input) {
                    PNG -> cloud.apiv3.model.Image.TypeEnum.PNG
                    JPG -> cloud.apiv3.model.Image.TypeEnum.JPG
                }
            }

            // Wraps the mapped API constant with its name, a one-element array of allowed values
            // and the enum class, so PNG yields a wrapper named "PNG" holding only the API PNG
            // value.
            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.Image.TypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Image.TypeEnum::class)
            }
        }
    }

    /**
     * Optional on Image; when absent it stays null through both API conversions.
     */
    enum class UsageType : ToApiv3EnumConvertable<cloud.apiv3.model.Image.UsageTypeEnum> {
        PRODUCT,
        PRINTER,
        STATIONERY_THUMBNAIL,
        SCO_LOGO,
        CUSTOMER_DISPLAY;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Image.UsageTypeEnum> = UsageType.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<UsageType, cloud.apiv3.model.Image.UsageTypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.Image.UsageTypeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): UsageType {
                // Branches are matched by name, so their order here need not follow the
                // declaration order.
                return when (input) {
                    cloud.apiv3.model.Image.UsageTypeEnum.PRODUCT -> PRODUCT
                    cloud.apiv3.model.Image.UsageTypeEnum.PRINTER -> PRINTER
                    cloud.apiv3.model.Image.UsageTypeEnum.STATIONERY_THUMBNAIL -> STATIONERY_THUMBNAIL
                    cloud.apiv3.model.Image.UsageTypeEnum.CUSTOMER_DISPLAY -> CUSTOMER_DISPLAY
                    cloud.apiv3.model.Image.UsageTypeEnum.SCO_LOGO -> SCO_LOGO
                }
            }

            override fun toApiv3(input: UsageType): cloud.apiv3.model.Image.UsageTypeEnum {
                return when (input) {
                    PRODUCT -> cloud.apiv3.model.Image.UsageTypeEnum.PRODUCT
                    PRINTER -> cloud.apiv3.model.Image.UsageTypeEnum.PRINTER
                    STATIONERY_THUMBNAIL -> cloud.apiv3.model.Image.UsageTypeEnum.STATIONERY_THUMBNAIL
                    CUSTOMER_DISPLAY -> cloud.apiv3.model.Image.UsageTypeEnum.CUSTOMER_DISPLAY
                    SCO_LOGO -> cloud.apiv3.model.Image.UsageTypeEnum.SCO_LOGO
                }
            }

            override fun toApiv3Enum(input: UsageType): EnumWrapper<cloud.apiv3.model.Image.UsageTypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Image.UsageTypeEnum::class)
            }
        }
    }

    /**
     * Delegates to the companion so instance and companion conversions give the same result.
     */
    override fun toApiv3(): cloud.apiv3.model.Image {
        return Image.toApiv3(this)
    }

    /**
     * The printer model takes the bytes as Base64 text, so every three bytes become four
     * characters; posNext is not used.
     */
    override fun toPrinter(posNext: PosNext): ReceiptImage {
        return ReceiptImage(
            data.byteArray.encodeBase64(), when (this.type) {
                Type.PNG -> ImageType.PNG
                Type.JPG -> ImageType.JPG
            }
        )
    }

    /**
     * Suspends only because the interface is suspending; the bytes go to createImage unchanged
     * along with the matching calculations format.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsImage {
        return createImage(
            when (this.type) {
                Type.PNG -> CalculationsImage.Type.PNG
                Type.JPG -> CalculationsImage.Type.JPG
            }, data.byteArray
        )
    }

    /**
     * The lambda given to ReferenceConverter forwards to fromApiv3 below, so images loaded through
     * ImageDao are built the same way as direct API conversions.
     */
    companion object : ReferenceConverter<Image, cloud.apiv3.model.Image>(
        ImageDao,
        { imageApiv3, posNext, useFallback ->
            Image.fromApiv3(imageApiv3, posNext, useFallback)
        }),
        Apiv3Converter<Image, cloud.apiv3.model.Image>,
        FromCalculationsConvertable<Image, CalculationsImage> {
        // Id, number and data are required, and a missing one throws NextException with
        // GENERAL_ERROR and a message naming the Kotlin type. A missing type falls back to PNG and
        // a missing usage type stays null. The useFallback flag is not passed on to the enum
        // converters.
        override fun fromApiv3(input: cloud.apiv3.model.Image, posNext: PosNext, useFallback: Boolean): Image {
            return Image(
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                number = input.number ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                data = input.data ?: throw NextException(
                    "No value was present for type ${ByteArrayWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                type = input.type?.let { Type.fromApiv3(it, posNext) } ?: Type.PNG,
                usageType = input.usageType?.let { UsageType.fromApiv3(it, posNext) },
            )
        }

        // Passes the data wrapper, id and number straight through and turns the enums into API
        // wrappers; a null usage type stays null.
        override fun toApiv3(input: Image): cloud.apiv3.model.Image {
            return cloud.apiv3.model.Image(
                data = input.data,
                type = input.type.toApiv3(),
                usageType = input.usageType?.toApiv3(),
                id = input.id,
                number = input.number,
            )
        }

        // Built only from a model reference, so it carries no image bytes: an empty byte array,
        // PNG and PRODUCT. An absent id becomes UUIDNIL and an absent number becomes "Deleted".
        override fun toFallback(input: cloud.apiv3.model.ModelReference): Image {
            return Image(
                data = byteArrayOf().wrap(),
                type = Type.PNG,
                usageType = UsageType.PRODUCT,
                id = input.id ?: UUIDNIL,
                number = input.number ?: "Deleted",
            )
        }

        // Copies the bytes into a new wrapper and passes no usage type, id or number, so the
        // result has a null usage type, a new random id and an empty number.
        override fun fromCalculations(input: CalculationsImage, posNext: PosNext): Image {
            return Image(
                ByteArrayWrapper(input.data().bytes()),
                // other formats are handled as PNG
                when (input.type()) {
                    // JPG is the only calculations format that keeps its own type; OTHER and PNG
                    // both map to PNG.
                    CalculationsImage.Type.JPG -> Type.JPG
                    CalculationsImage.Type.OTHER -> Type.PNG
                    CalculationsImage.Type.PNG -> Type.PNG
                },
            )
        }
    }
}
