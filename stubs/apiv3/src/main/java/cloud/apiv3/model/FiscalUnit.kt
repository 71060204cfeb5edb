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
    @property:Deprecated("USED FiscalUnit.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED FiscalUnit.adminPin", level = DeprecationLevel.ERROR) val adminPin: String? = null,
    @property:Deprecated("USED FiscalUnit.adminPuk", level = DeprecationLevel.ERROR) val adminPuk: String? = null,
    @property:Deprecated("USED FiscalUnit.apiKey", level = DeprecationLevel.ERROR) val apiKey: String? = null,
    @property:Deprecated("USED FiscalUnit.apiSecret", level = DeprecationLevel.ERROR) val apiSecret: String? = null,
    @property:Deprecated("USED FiscalUnit.certificate", level = DeprecationLevel.ERROR) val certificate: FiscalUnitCertificateInfo? = null,
    @property:Deprecated("USED FiscalUnit.logTimeFormat", level = DeprecationLevel.ERROR) val logTimeFormat: String? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED FiscalUnit.processDataEncoding", level = DeprecationLevel.ERROR) val processDataEncoding: String? = null,
    @property:Deprecated("USED FiscalUnit.publicKey", level = DeprecationLevel.ERROR) val publicKey: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
    @property:Deprecated("USED FiscalUnit.remoteUrl", level = DeprecationLevel.ERROR) val remoteUrl: String? = null,
    @property:Deprecated("USED FiscalUnit.signatureAlgorithm", level = DeprecationLevel.ERROR) val signatureAlgorithm: String? = null,
    @property:Deprecated("USED FiscalUnit.state", level = DeprecationLevel.ERROR) val state: FiscalUnitState? = null,
    @property:Deprecated("USED FiscalUnit.timeAdminPin", level = DeprecationLevel.ERROR) val timeAdminPin: String? = null,
    @property:Deprecated("USED FiscalUnit.tssClientUid", level = DeprecationLevel.ERROR) val tssClientUid: String? = null,
    @property:Deprecated("USED FiscalUnit.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = FiscalUnit.TypeEnum.Serializer::class) EnumWrapper<FiscalUnit.TypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        EFSTA, FISKALY, SWISSBIT, SWISSBIT_LAN;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
