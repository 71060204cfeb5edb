// Stand-in for OrganizationalUnit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationalUnit(
    @property:Deprecated("USED OrganizationalUnit.validAlternativePosProfiles", level = DeprecationLevel.ERROR) val validAlternativePosProfiles: Set<ModelReference>? = null,
    @property:Deprecated("USED OrganizationalUnit.priceGroup", level = DeprecationLevel.ERROR) val priceGroup: ModelReference? = null,
    @property:Deprecated("USED OrganizationalUnit.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED OrganizationalUnit.address", level = DeprecationLevel.ERROR) val address: AddressInformation? = null,
    @property:Deprecated("USED OrganizationalUnit.costCenter", level = DeprecationLevel.ERROR) val costCenter: ModelReference? = null,
    @property:Deprecated("USED OrganizationalUnit.economicZone", level = DeprecationLevel.ERROR) val economicZone: ModelReference? = null,
    @property:Deprecated("USED OrganizationalUnit.ehNumber", level = DeprecationLevel.ERROR) val ehNumber: Long? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED OrganizationalUnit.identification", level = DeprecationLevel.ERROR) val identification: CompanyIdentification? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED OrganizationalUnit.openingHours", level = DeprecationLevel.ERROR) val openingHours: Set<OpeningHours>? = null,
    @property:Deprecated("USED OrganizationalUnit.orgFromOrder", level = DeprecationLevel.ERROR) val orgFromOrder: Boolean? = null,
    @property:Deprecated("USED OrganizationalUnit.parentOrganizationalUnit", level = DeprecationLevel.ERROR) val parentOrganizationalUnit: ModelReference? = null,
    @property:Deprecated("USED OrganizationalUnit.receiptShareEnabled", level = DeprecationLevel.ERROR) val receiptShareEnabled: Boolean? = null,
    @property:Deprecated("USED OrganizationalUnit.warehouse", level = DeprecationLevel.ERROR) val warehouse: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
