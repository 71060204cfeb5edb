package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.LocalTime
import kotlinx.datetime.serializers.LocalTimeIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outer class holds no state and only groups Results under the serial name
 * "MasterDataPageOrganizationalUnit". Every field defaults to null, so a key absent from the
 * payload decodes to null rather than failing. OpeningHours times use ISO-8601 local times such as
 * "08:30" or "08:30:00" without a date or zone, and nothing here checks that from is before to.
 */
@Serializable
@SerialName(value = "MasterDataPageOrganizationalUnit")
@Suppress("unused")
class MasterDataPageOrganizationalUnitSchema {

    /**
     * @property id 
     * @property description 
     * @property openingHours Opening or closing hours related to this organizational unit.  Entries define generally open hours in which employees of the org unit can clock in. Entries define general opening hours of the org unit. Entries define earliest or latest clock in or clock out times. 
     * @property externalId External id for tight integrations to track correlating entities.  Is blank or null by default.  Example:  * Touristic Info Tirol is an org unit in a POS that belongs to the org unit Tirol, which * again belongs to the org unit Austria. * All three org units are master data records in a business backend system as well such * as VDA or a tax authority. * Each org unit is linked with the record from the business backend. The ExternalId can then be a * consistent representation for this record such as 12345678. 
     * @property name 
     * @property taxNumber Tax number of the organizational unit specific to the corresponding country. 
     * @property vatNumber VAT number is available for clients in Germany, Austria and Switzerland. Format: In Germany this is DE<9-digit vat number>, * in Austria C-<6-digit vat number> and, * in Switzerland C<9-digit vat number> 
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(

        @SerialName(value = "Id") val id: kotlin.Long? = null,
        @SerialName(value = "Description") val description: kotlin.String? = null,
        /* Opening or closing hours related to this organizational unit.  Entries define generally open hours in which employees of the org unit can clock in. Entries define general opening hours of the org unit. Entries define earliest or latest clock in or clock out times.  */
        @SerialName(value = "OpeningHours") val openingHours: kotlin.collections.List<OpeningHours>? = null,
        /* External id for tight integrations to track correlating entities.  Is blank or null by default.  Example:  * Touristic Info Tirol is an org unit in a POS that belongs to the org unit Tirol, which * again belongs to the org unit Austria. * All three org units are master data records in a business backend system as well such * as VDA or a tax authority. * Each org unit is linked with the record from the business backend. The ExternalId can then be a * consistent representation for this record such as 12345678.  */
        @SerialName(value = "ExternalId") val externalId: kotlin.String? = null,
        @SerialName(value = "Name") val name: kotlin.String? = null,
        /* Tax number of the organizational unit specific to the corresponding country.  */
        @SerialName(value = "TaxNumber") val taxNumber: kotlin.String? = null,
        /* VAT number is available for clients in Germany, Austria and Switzerland. Format: In Germany this is DE<9-digit vat number>, * in Austria C-<6-digit vat number> and, * in Switzerland C<9-digit vat number>  */
        @SerialName(value = "VatNumber") val vatNumber: kotlin.String? = null

    ) {

        /**
         * A single opening-hours entry: a time range on an optional weekday.
         */
        @Serializable
        @SerialName(value = "OpeningHours")
        data class OpeningHours(

            @Serializable(with = LocalTimeIso8601Serializer::class)
            @SerialName(value = "from") val from: LocalTime? = null,
            @Serializable(with = LocalTimeIso8601Serializer::class)
            @SerialName(value = "to") val to: LocalTime? = null,
            @SerialName(value = "weekDay") val weekDay: WeekDayEnum? = null

        ) {

            /**
             * Values: FRIDAY,MONDAY,SATURDAY,SUNDAY,THURSDAY,TUESDAY,WEDNESDAY
             */
            enum class WeekDayEnum {

                /**
                 * Constants are in alphabetical order, not week order, so ordinal() and
                 * compareTo() do not follow the days of the week. Each serial name equals its
                 * constant name, so renaming a constant without keeping its SerialName changes the
                 * JSON value. A weekDay string not in this list matches no constant, and a null
                 * weekDay leaves the entry without a day.
                 */
                @SerialName(value = "FRIDAY") FRIDAY,
                @SerialName(value = "MONDAY") MONDAY,
                @SerialName(value = "SATURDAY") SATURDAY,
                @SerialName(value = "SUNDAY") SUNDAY,
                @SerialName(value = "THURSDAY") THURSDAY,
                @SerialName(value = "TUESDAY") TUESDAY,
                @SerialName(value = "WEDNESDAY") WEDNESDAY;

            }

        }

    }


}
