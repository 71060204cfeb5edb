// Stand-in for FiscalUnit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class FiscalUnit(
    val active: Boolean? = null,
    val adminPin: String? = null,
    val adminPuk: String? = null,
    val apiKey: String? = null,
    val apiSecret: String? = null,
    val certificate: FiscalUnitCertificateInfo? = null,
    val logTimeFormat: String? = null,
    override val name: String? = null,
    override val number: String? = null,
    val processDataEncoding: String? = null,
    val publicKey: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
    val remoteUrl: String? = null,
    val signatureAlgorithm: String? = null,
    val state: FiscalUnitState? = null,
    val timeAdminPin: String? = null,
    val tssClientUid: String? = null,
    val type: @Serializable(with = FiscalUnit.TypeEnum.Serializer::class) EnumWrapper<FiscalUnit.TypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        EFSTA, FISKALY, SWISSBIT, SWISSBIT_LAN;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
