// Stand-in for SalesTax of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class SalesTax(
    val active: Boolean? = null,
    val dsfinvkTaxKey: @Serializable(with = SalesTax.DsfinvkTaxKeyEnum.Serializer::class) EnumWrapper<SalesTax.DsfinvkTaxKeyEnum>? = null,
    val economicZone: ModelReference? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val included: Boolean? = null,
    override val name: String? = null,
    override val number: String? = null,
    val rates: List<SalesTaxRate>? = null,
    val revenueAccount: ModelReference? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class DsfinvkTaxKeyEnum {
        AVERAGE, AVERAGE_OTHER_CASES, FULL, NON_TAXABLE, REDUCED, TAX_FREE, UNKNOWN;

        object Serializer : KSerializer<EnumWrapper<DsfinvkTaxKeyEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DsfinvkTaxKeyEnum::class)
    }
}
