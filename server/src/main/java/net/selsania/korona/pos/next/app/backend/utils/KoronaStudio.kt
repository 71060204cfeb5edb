/*
 * Holds connection settings for the KORONA.studio API, read by hoplite under snake_case aliases,
 * plus a nested master-data refresh schedule.
 */
package net.selsania.korona.pos.next.app.backend.utils

import com.sksamuel.hoplite.ConfigAlias
import java.util.UUID
import net.selsania.korona.pos.next.core.utils.Apiv3Credentials
import net.selsania.korona.pos.next.core.utils.ConfigDescription

/**
 * username and password carry no alias, so their config keys follow the property names.
 */
@ConfigAlias("korona_studio")
data class KoronaStudio(
    @ConfigAlias("base_url")
    @ConfigDescription("The base url of the KORONA.studio API.")
    val baseUrl: String,
    @ConfigAlias("account_id")
    @ConfigDescription("The account id of the KORONA.studio account.")
    val accountId: UUID,
    @ConfigDescription("Username of the KORONA.studio API account.")
    val username: String,
    @ConfigDescription("Password of the KORONA.studio API account.")
    val password: String,
    val masterData: MasterData = MasterData(),
) {
    /**
     * Copies the four connection fields into Apiv3Credentials; masterData is not carried over.
     */
    fun toApiv3Credentials(): Apiv3Credentials = Apiv3Credentials(
        baseUrl = baseUrl,
        accountId = accountId,
        username = username,
        password = password
    )

    /**
     * Defaults to an hourly refresh when the config omits master_data or refresh_cron.
     */
    @ConfigAlias("master_data")
    data class MasterData(
        @ConfigAlias("refresh_cron")
        @ConfigDescription("The cron in which the master data is updated from KORONA.studio.")
        val refreshCron: String = "0 0 * ? * *", // every hour
    )
}
