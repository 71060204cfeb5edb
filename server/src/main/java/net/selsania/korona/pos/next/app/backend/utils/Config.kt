/*
 * Models the backend configuration as nested data classes whose fields map to snake_case keys
 * through ConfigAlias, with defaults for every section except application and koronaStudio. The
 * run mode does not come from the configuration source; it is read from a system property when
 * first accessed.
 */
package net.selsania.korona.pos.next.app.backend.utils

import com.sksamuel.hoplite.ConfigAlias
import net.selsania.korona.pos.next.core.utils.ConfigDescription
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.Proxy

data class Config(
    val database: Database = Database(),
    val application: Application,
    val koronaStudio: KoronaStudio,
    val connection: Connection = Connection(),
) {

    /**
     * Reads the MODE system property, defaulting to "PROD", and matches it case-insensitively
     * against the Mode entry names; an unmatched value throws IllegalArgumentException on the
     * first access of mode, not when Config is built.
     */
    val mode: Mode by lazy {
        val mode = System.getProperty("MODE", "PROD")
        Mode.entries.firstOrNull { it.name.equals(mode, true) }
            ?: throw IllegalArgumentException("Unknown mode: $mode")
    }

    /**
     * port and name have no defaults, so loading fails when the application section lacks them.
     */
    @ConfigAlias("application")
    data class Application(
        @ConfigDescription("Port of the application.")
        val port: Int,
        @ConfigDescription("Name for identifying this application.")
        val name: String,
        @ConfigDescription("Locale of the application.")
        val locale: String = "de",
        @ConfigDescription("Start the application on system startup. (The application should be installed)")
        @ConfigAlias("auto_start")
        val autoStart: Boolean = false,
    )

    @ConfigAlias("connection")
    data class Connection(
        val websocket: Websocket = Websocket(),
        val proxy: Proxy = Proxy(),
        val reverseProxy: ReverseProxy = ReverseProxy(),
        val multicastDns: MulticastDns = MulticastDns(),
    ) {
        /**
         * The ping period defaults to 60 seconds when this section or key is absent.
         */
        @ConfigAlias("websocket")
        data class Websocket(
            @ConfigAlias("ping_period_seconds")
            @ConfigDescription("The ping period of the websocket in seconds.")
            val pingPeriodSeconds: Long = 60
        )

        @ConfigAlias("reverse_proxy")
        data class ReverseProxy(
            @ConfigDescription("Defines if a reverse proxy is used with this application.")
            val enabled: Boolean = false
        )

        @ConfigAlias("multicast_dns")
        data class MulticastDns(
            @ConfigDescription("Declares if multicast dns is enabled for service discovery.")
            val enabled: Boolean = true
        )
    }

}
