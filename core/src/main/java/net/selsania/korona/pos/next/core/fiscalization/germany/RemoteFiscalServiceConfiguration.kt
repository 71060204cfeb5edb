/*
 * Holds a remote fiscal service URL, key and secret. It is built from a fiscal unit
 * pre-configuration or from a fiscal unit, and any missing source value becomes empty. Two
 * configurations merge field by field with combine, and isConfigured tells whether the merged
 * result can be used.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitPreConfiguration
import java.net.URI
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit

class RemoteFiscalServiceConfiguration(val apiUrl: URI, val apiKey: String, val apiSecret: String) {
    companion object {
        val NONE = RemoteFiscalServiceConfiguration(URI.create(""), "", "")

        fun createServiceAuthenticationWithPreConfig(
            fiscalUnitPreConfiguration: FiscalUnitPreConfiguration?,
        ) = RemoteFiscalServiceConfiguration(
            URI.create(fiscalUnitPreConfiguration?.remoteUrl ?: ""),
            fiscalUnitPreConfiguration?.apiKey ?: "",
            fiscalUnitPreConfiguration?.apiSecret ?: "",
        )

        fun createServiceAuthenticationWithFiscalUnit(
            fiscalUnit: FiscalUnit,
        ) = RemoteFiscalServiceConfiguration(
            URI.create(fiscalUnit.remoteUrl ?: ""),
            fiscalUnit.apiKey ?: "",
            fiscalUnit.apiSecret ?: "",
        )
    }

    /**
     * Each field of this wins unless it is empty. For example, if this has a URL but an empty key
     * and other has key k, the result keeps this URL and takes k.
     */
    fun combine(other: RemoteFiscalServiceConfiguration): RemoteFiscalServiceConfiguration {
        return RemoteFiscalServiceConfiguration(
            if (this.apiUrl.toString().isNotEmpty()) this.apiUrl else other.apiUrl,
            if (this.apiKey.isEmpty()) other.apiKey else this.apiKey,
            if (this.apiSecret.isEmpty()) other.apiSecret else this.apiSecret,
        )
    }

    /**
     * Needs a URL and at least one of key or secret.
     */
    val isConfigured get() = apiUrl.toString().isNotEmpty() && (this.apiKey.isNotEmpty() || this.apiSecret.isNotEmpty())
}
