package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * Master data page.
 *
 * @param count Total number of items in the datasource.
 * @param nextPageToken The next page to fetch data from. The token is empty if no more pages are available.
 * @param results The master data result page.
 */
@Serializable
@SerialName("MasterDataPageOrganizationalUnit")
public class MasterDataPageOrganizationalUnitSchema(
    /**
     * The next page to fetch data from. The token is empty if no more pages are available.
     */
    public val nextPageToken: String?,
    /**
     * The master data result page.
     */
    public val results: List<Results>,
    /**
     * Total number of items in the datasource.
     */
    public val count: Int = 0,
) {
    /**
     * Organizational unit.
     */
    @Serializable
    @SerialName("Results")
    public class Results(
        /**
         * Organizational unit Id.
         */
        public val id: UUID?,
        /**
         * Name of the organizational unit.
         */
        public val name: String,
        /**
         * Number of the organizational unit.
         */
        public val number: String?,
    ) {
        /**
         * Alternative price group.
         *
         * @param id Price group id.
         * @param name Name of the price group.
         * @param number Number of the price group.
         */
        @Serializable
        @SerialName("AlternativePriceGroup")
        public data class AlternativePriceGroup(
            /**
             * Price group id.
             */
            @SerialName("id")
            public val id: UUID? = null,
            /**
             * Name of the price group.
             */
            @SerialName("name")
            public val name: String? = null,
            /**
             * Number of the price group.
             */
            @SerialName("number")
            public val number: String? = null,
        )
    }
}
