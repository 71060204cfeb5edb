/*
 * Configures a Ktor client to use an HTTP or HTTPS proxy taken from JavaIni, chosen by the
 * protocol of the update-proxy URL, unless that URL's host is listed as a non-proxy host.
 */
package net.selsania.korona.updater.shared.utils

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.engine.http
import java.net.URL
import net.selsania.korona.updater.shared.models.JavaIni

fun HttpClientConfig<*>.setupOptionalProxy(
    javaIni: JavaIni?,
    updateProxyBaseUrl: URL?,
) {
    if (javaIni?.nonProxyHosts?.contains(updateProxyBaseUrl?.host) == true) {
        LOG.debug("${updateProxyBaseUrl?.host} is non proxy host")
        return
    }
    // A proxy is set only when both host and port exist for the matching protocol; other protocols
    // or a null URL leave the client unchanged, including followRedirects.
    if (updateProxyBaseUrl?.protocol == "https" && javaIni?.httpsProxyHost != null && javaIni.httpsProxyPort != null) {
        followRedirects = true
        val proxyUrl = "https://${javaIni.httpsProxyHost}:${javaIni.httpsProxyPort}/"
        engine {
            proxy = ProxyBuilder.http(proxyUrl)
        }
        LOG.debug("using proxy $proxyUrl")
    } else if (updateProxyBaseUrl?.protocol == "http" && javaIni?.httpProxyHost != null && javaIni.httpProxyPort != null) {
        followRedirects = true
        val proxyUrl = "http://${javaIni.httpProxyHost}:${javaIni.httpProxyPort}/"
        engine {
            proxy = ProxyBuilder.http(proxyUrl)
        }
        LOG.debug("using proxy $proxyUrl")
    }
}
