/*
 * Reads proxy settings from a properties file into a JavaIni. fromFile loads the file, looks up
 * keys written as JVM -D options and maps each to a nullable field, so absent keys stay null; any
 * exception is logged and yields null instead of propagating.
 */
package net.selsania.korona.updater.shared.models

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.util.Properties

private val LOG: Logger = LoggerFactory.getLogger(JavaIni::class.java)

data class JavaIni(
    val httpProxyHost: String?,
    val httpProxyPort: String?,
    val httpsProxyHost: String?,
    val httpsProxyPort: String?,
    val nonProxyHosts: List<String>?
) {
    companion object {
        fun fromFile(posProperties: File): JavaIni? {
            return try {
                Properties().apply {
                    // use closes the stream after load, even when load throws.
                    posProperties.inputStream().use { input -> load(input) }
                }.run {
                    // The non-proxy value loses one leading and one trailing double quote before
                    // splitting on |, so "localhost|*.lan" in quotes yields [localhost, *.lan].
                    JavaIni(
                        get("-Dhttp.proxyHost")
                            ?.toString(),
                        get("-Dhttp.proxyPort")
                            ?.toString(),
                        get("-Dhttps.proxyHost")
                            ?.toString(),
                        get("-Dhttps.proxyPort")
                            ?.toString(),
                        get("-Dhttp.nonProxyHosts")
                            ?.toString()
                            ?.removePrefix("\"")
                            ?.removeSuffix("\"")
                            ?.split("|"),
                    )
                }
            } catch (e: Exception) {
                LOG.error("failed to load java.ini", e)
                null
            }
        }
    }
}
