// Stand-in for OrganizationalUnit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationalUnit(
    val validAlternativePosProfiles: Set<ModelReference>? = null,
    val priceGroup: ModelReference? = null,
    val active: Boolean? = null,
    val address: AddressInformation? = null,
    val costCenter: ModelReference? = null,
    val economicZone: ModelReference? = null,
    val ehNumber: Long? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val identification: CompanyIdentification? = null,
    override val name: String,
    override val number: String? = null,
    val openingHours: Set<OpeningHours>? = null,
    val orgFromOrder: Boolean? = null,
    val parentOrganizationalUnit: ModelReference? = null,
    val receiptShareEnabled: Boolean? = null,
    val warehouse: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
