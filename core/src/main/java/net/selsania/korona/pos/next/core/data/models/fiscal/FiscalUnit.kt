/*
 * Holds a fiscal unit's settings and credentials as a serializable model whose fields are all
 * optional, and converts it to and from the API v3 fiscal unit. The companion object does both
 * conversions. It also resolves references through FiscalUnitDao by handing each loaded API object
 * to fromApiv3. The nested Type enum is mapped both ways by its own companion. A unit read from
 * the API must carry an id and a number, while a unit built locally may keep the nil id until it
 * is sent.
 */
package net.selsania.korona.pos.next.core.data.models.fiscal

import cloud.apiv3.model.FiscalUnit as ApiV3FiscalUnit
import cloud.apiv3.model.FiscalUnit.TypeEnum as ApiV3FiscalUnitType
import cloud.apiv3.model.FiscalUnitCertificateInfo
import cloud.apiv3.model.FiscalUnitState
import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import cloud.apiv3.store.dao.FiscalUnitDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * With every default, id is UUIDNIL and every other field is null; toFallback returns exactly this
 * empty unit.
 */
@Serializable
data class FiscalUnit(
    val active: Boolean? = null,
    val adminPin: String? = null,
    val adminPuk: String? = null,
    val apiKey: String? = null,
    val apiSecret: String? = null,
    val certificate: FiscalUnitCertificateInfo? = null,
    val logTimeFormat: String? = null,
    val processDataEncoding: String? = null,
    @Serializable(with = ByteArrayWrapperSerializer::class)
    val publicKey: ByteArrayWrapper? = null,
    val remoteUrl: String? = null,
    val signatureAlgorithm: String? = null,
    val state: FiscalUnitState? = null,
    val timeAdminPin: String? = null,
    val tssClientUid: String? = null,
    val type: Type? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID = UUIDNIL,
    val number: String? = null,
    val name: String? = null,
) : IdModel, ToApiv3Convertable<ApiV3FiscalUnit> {
    override fun toApiv3(): ApiV3FiscalUnit = Companion.toApiv3(this)

    /**
     * The nil id makes toApiv3 send the id as null.
     */
    fun withoutId() = copy(id = UUIDNIL)

    /**
     * Like the other without… helpers, this returns a copy; the receiver is left unchanged.
     */
    fun withoutCertificate() = copy(certificate = null)

    fun withoutPublicKey() = copy(publicKey = null)

    /**
     * Arguments are positional, so their order must match FiscalUnitData's parameters. Kotlin's
     * String(ByteArray) decodes the public key bytes as UTF-8, and a null key or byte array gives
     * null.
     */
    fun toFiscalUnitData() =
        FiscalUnitData(
            name,
            logTimeFormat,
            processDataEncoding,
            publicKey?.byteArray?.let { String(it) },
            number,
            signatureAlgorithm,
        )

    enum class Type : ToApiv3EnumConvertable<ApiV3FiscalUnitType> {
        EFSTA,
        FISKALY,
        SWISSBIT,
        SWISSBIT_LAN,
        DEMO,
        ;

        override fun toApiv3(): EnumWrapper<ApiV3FiscalUnitType> = Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, ApiV3FiscalUnitType>() {
            // The when has one branch per API value and no else, so it only compiles while the API
            // enum has exactly these four values. No API value maps to DEMO, so DEMO becomes EFSTA
            // on a round trip.
            override fun fromApiv3(input: ApiV3FiscalUnitType, posNext: PosNext, useFallback: Boolean): Type =
                when (input) {
                    ApiV3FiscalUnitType.EFSTA -> EFSTA
                    ApiV3FiscalUnitType.FISKALY -> FISKALY
                    ApiV3FiscalUnitType.SWISSBIT -> SWISSBIT
                    ApiV3FiscalUnitType.SWISSBIT_LAN -> SWISSBIT_LAN
                }

            override fun toApiv3(input: Type): ApiV3FiscalUnitType =
                when (input) {
                    EFSTA -> ApiV3FiscalUnitType.EFSTA
                    FISKALY -> ApiV3FiscalUnitType.FISKALY
                    SWISSBIT -> ApiV3FiscalUnitType.SWISSBIT
                    SWISSBIT_LAN -> ApiV3FiscalUnitType.SWISSBIT_LAN
                    // DEMO has no API counterpart and is sent as EFSTA.
                    DEMO -> ApiV3FiscalUnitType.EFSTA
                }

            // The wrapper holds the mapped value's name, a one-element array with that value, and
            // the API enum class.
            override fun toApiv3Enum(input: Type): EnumWrapper<ApiV3FiscalUnitType> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), ApiV3FiscalUnitType::class)
            }
        }
    }

    /**
     * When a reference is resolved, the DAO-loaded API object goes through the lambda to fromApiv3
     * below, with the same database and useFallback arguments.
     */
    companion object :
        ReferenceConverter<FiscalUnit, ApiV3FiscalUnit>(
            FiscalUnitDao,
            { it, database, useFallback -> FiscalUnit.fromApiv3(it, database, useFallback) },
        ),
        Apiv3Converter<FiscalUnit, ApiV3FiscalUnit> {
        // A null active becomes false, and a null name becomes an empty string. A missing id or
        // number throws NextException with GENERAL_ERROR. For example, an API unit with an id but
        // no number fails here instead of producing a unit. Type is converted only when present.
        override fun fromApiv3(input: ApiV3FiscalUnit, posNext: PosNext, useFallback: Boolean): FiscalUnit =
            with(input) {
                FiscalUnit(
                    active = active == true,
                    adminPin = adminPin,
                    adminPuk = adminPuk,
                    apiKey = apiKey,
                    apiSecret = apiSecret,
                    certificate = certificate,
                    id = id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR,
                    ),
                    logTimeFormat = logTimeFormat,
                    name = name ?: "",
                    number = number ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR,
                    ),
                    processDataEncoding = processDataEncoding,
                    publicKey = publicKey,
                    remoteUrl = remoteUrl,
                    signatureAlgorithm = signatureAlgorithm,
                    state = state,
                    timeAdminPin = timeAdminPin,
                    tssClientUid = tssClientUid,
                    type = type?.let { Type.fromApiv3(it, posNext) },
                )
            }

        // Fields are copied as they are, so a null active stays null here, while fromApiv3 turns
        // it into false. The type goes through the enum's wrapper conversion, which sends DEMO as
        // EFSTA.
        override fun toApiv3(input: FiscalUnit): ApiV3FiscalUnit =
            with(input) {
                ApiV3FiscalUnit(
                    active = active,
                    adminPin = adminPin,
                    adminPuk = adminPuk,
                    apiKey = apiKey,
                    apiSecret = apiSecret,
                    certificate = certificate,
                    // A nil id is sent as no id.
                    id = if (id == UUIDNIL) null else id,
                    logTimeFormat = logTimeFormat,
                    name = name,
                    number = number,
                    processDataEncoding = processDataEncoding,
                    publicKey = publicKey,
                    remoteUrl = remoteUrl,
                    signatureAlgorithm = signatureAlgorithm,
                    state = state,
                    timeAdminPin = timeAdminPin,
                    tssClientUid = tssClientUid,
                    type = type?.toApiv3(),
                )
            }

        // The reference is not consulted; every fallback is the same empty unit with the nil id.
        override fun toFallback(input: ModelReference): FiscalUnit = FiscalUnit()
    }
}
