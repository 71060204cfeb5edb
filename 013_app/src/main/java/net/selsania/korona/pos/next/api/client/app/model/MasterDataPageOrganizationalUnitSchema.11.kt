package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * currentPage, results and totalCount have no default, so decoding fails when any is missing; an
 * absent optionOrganizationalUnits stays null.
 */
@Serializable
@SerialName(value = "MasterDataPageOrganizationalUnit")
public class MasterDataPageOrganizationalUnitSchema (
    /** Current page number  */
    public val currentPage: kotlin.Int,
    public val results: List<Results>,
    public val optionOrganizationalUnits: List<MasterDataOrganizationalUnitOptionsSchema>? = null,
    /** Total count of result items  */
    public val totalCount: kotlin.Int
) {

        /**
         * Decoding requires name and structuralOrganizationalUnit; the other fields become null
         * when absent.
         */
        @Serializable
        @SerialName(value = "Results")
        public class Results (
            public val id: kotlinx.uuid.UUID? = null,
            /** The display name of the department  */
            public val name: kotlin.String,
            public val number: kotlin.String? = null,
            /** Remark with further information (e.g. host name, IP address, physical location) */
            public val remarks: kotlin.String? = null,
            public val structuralOrganizationalUnit: Results.StructuralOrganizationalUnit,
            /** List of available POS systemId which this organizational unit can use as alternative  */
            public val validAlternativePosProfiles: List<Results.ValidAlternativePosProfiles>? = null
        ) {

                /**
                 * Every field is optional, so an empty object decodes to all nulls.
                 */
                @Serializable
                @SerialName(value = "StructuralOrganizationalUnit")
                public class StructuralOrganizationalUnit (
                    public val id: kotlinx.uuid.UUID? = null,
                    /** The display name of the department  */
                    public val name: kotlin.String? = null,
                    public val number: kotlin.String? = null
                )

                /**
                 * Unlike the sibling classes this is a data class, so entries with equal id, name
                 * and number compare equal and collapse in a set.
                 */
                @Serializable
                @SerialName(value = "ValidAlternativePosProfiles")
                public data class ValidAlternativePosProfiles (
                    public val id: kotlinx.uuid.UUID? = null,
                    /** The display name of the alternative POS profile  */
                    public val name: kotlin.String? = null,
                    public val number: kotlin.String? = null
                )

        }
}
