/*
 * Builds one HTTP client and one JSON configuration, then hands both, with the normalized base
 * URL, to each entry-service API wrapper. Each wrapper is created on first access. All wrappers
 * share that single client, so closing this object closes the transport behind every wrapper.
 */
package net.selsania.korona.pos.next.api.client.entry.client

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

import net.selsania.korona.pos.next.api.client.entry.client.api.AuthenticationApi
import net.selsania.korona.pos.next.api.client.entry.client.api.CreationTasksApi
import net.selsania.korona.pos.next.api.client.entry.client.api.EventReceiverApi
import net.selsania.korona.pos.next.api.client.entry.client.api.ExternalTicketConfigurationsApi
import net.selsania.korona.pos.next.api.client.entry.client.api.InformationApi
import net.selsania.korona.pos.next.api.client.entry.client.api.OrganizationalUnitsApi
import net.selsania.korona.pos.next.api.client.entry.client.api.StatisticsApi
import net.selsania.korona.pos.next.api.client.entry.client.api.TicketsApi
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.api.client.app.openapi.common.getHttpClient
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

class NextEntryApiClient(
    baseUrl: String,
    httpClientConfig: ClientConfig<HttpClientEngineConfig> = ClientConfig()
) : AutoCloseable {

    val baseUrl = baseUrl.trim('/')

    /**
     * Decoding ignores fields the models lack, and encoding writes default values but leaves out
     * null properties. Fields marked contextual of type BigDecimal or ByteArrayWrapper use the
     * registered serializers.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        explicitNulls = false
        serializersModule = SerializersModule {
            contextual(BigDecimal::class, KotlinBigDecimalSerializer)
            contextual(ByteArrayWrapper::class, ByteArrayWrapperSerializer)
        }
    }

    /**
     * Created eagerly in the constructor, before any wrapper exists.
     */
    val httpClient: HttpClient = getHttpClient(httpClientConfig, false, json)

    /**
     * Here, `this.baseUrl` means the trimmed property rather than the raw constructor parameter it
     * shadows. The lazy block runs once, synchronized by default, and the instance is reused after
     * that.
     */
    val authentication: AuthenticationApi by lazy { AuthenticationApi(httpClient, this.baseUrl, json) }
    val creationTasks: CreationTasksApi by lazy { CreationTasksApi(httpClient, this.baseUrl, json) }
    val eventReceiver: EventReceiverApi by lazy { EventReceiverApi(httpClient, this.baseUrl, json) }
    val externalTicketConfigurations: ExternalTicketConfigurationsApi by lazy {
        ExternalTicketConfigurationsApi(
            httpClient,
            this.baseUrl,
            json
        )
    }
    val information: InformationApi by lazy { InformationApi(httpClient, this.baseUrl, json) }
    val organizationalUnits: OrganizationalUnitsApi by lazy {
        OrganizationalUnitsApi(
            httpClient,
            this.baseUrl,
            json
        )
    }
    val statistics: StatisticsApi by lazy { StatisticsApi(httpClient, this.baseUrl, json) }
    val tickets: TicketsApi by lazy { TicketsApi(httpClient, this.baseUrl, json) }

    /**
     * Wrappers obtained before or after this call still hold the closed client.
     */
    override fun close(): Unit = httpClient.close()
}
