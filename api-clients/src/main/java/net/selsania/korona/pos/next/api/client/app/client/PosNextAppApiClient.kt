/*
 * Builds the client for the app-facing POS API: it trims the base URL, sets up a single JSON
 * configuration and creates one shared HTTP client from it. Five API groups (auth, service, master
 * data, configuration and info) are built on first access. Each is handed the same client, the
 * trimmed URL and the same JSON settings. The JSON setup registers serializers for decimals and
 * byte wrappers, and lists the allowed concrete types behind three polymorphic interfaces so that
 * bodies using them decode to the right class. Closing the object closes the shared client, which
 * ends use of every group.
 */
package net.selsania.korona.pos.next.api.client.app.client

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import net.selsania.korona.pos.next.api.client.app.client.api.AuthApi
import net.selsania.korona.pos.next.api.client.app.client.api.ConfigurationApi
import net.selsania.korona.pos.next.api.client.app.client.api.InfoApi
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.AddAccountTransactionAction
import net.selsania.korona.pos.next.api.client.app.model.AddExternalCouponAction
import net.selsania.korona.pos.next.api.client.app.model.AddSaleBundleAction
import net.selsania.korona.pos.next.api.client.app.model.AuthorizeCashierAction
import net.selsania.korona.pos.next.api.client.app.model.Id
import net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterId
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterName
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterNumber
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.ModifySaleBundleAction
import net.selsania.korona.pos.next.api.client.app.model.Number
import net.selsania.korona.pos.next.api.client.app.model.OpenCustomerOrderAction
import net.selsania.korona.pos.next.api.client.app.model.RedeemVoucherAction
import net.selsania.korona.pos.next.api.client.app.model.ReferenceSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.SetCustomerAction
import net.selsania.korona.pos.next.api.client.app.model.SetCustomerGroupAction
import net.selsania.korona.pos.next.api.client.app.model.SetDigitalReceiptEmailAction
import net.selsania.korona.pos.next.api.client.app.model.SetOrderNumberAction
import net.selsania.korona.pos.next.api.client.app.model.UnauthorizeCashierAction
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.api.client.app.openapi.common.getHttpClient
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The engine configuration defaults to a fresh ClientConfig, and the base URL is not kept as given
 * but trimmed into the property below.
 */
class PosNextAppApiClient(baseUrl: String, httpClientConfig: ClientConfig<HttpClientEngineConfig> = ClientConfig()) :
    AutoCloseable {
    /**
     * trim removes every slash at either end, so a base of /pos/api// becomes pos/api, and the API
     * groups receive this form.
     */
    val baseUrl = baseUrl.trim('/')

    val json = Json {
        // Extra fields sent by the server are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        // Lenient parsing also accepts input that strict JSON rejects, such as unquoted keys and
        // unquoted string values.
        isLenient = true
        // Properties whose value equals their declared default are still written when encoding.
        encodeDefaults = true
        // Together with encodeDefaults, every property is written out, with default values and
        // nulls included, rather than omitted.
        explicitNulls = true
        serializersModule = SerializersModule {
            // Values serialized contextually as BigDecimal or ByteArrayWrapper use these
            // serializers.
            contextual(BigDecimal::class, KotlinBigDecimalSerializer)
            contextual(ByteArrayWrapper::class, ByteArrayWrapperSerializer)
            // Values typed as one of these interfaces can only be encoded or decoded as a subclass
            // registered here; any other subclass fails at runtime.
            polymorphic(ReferenceSchemaInterface::class) {
                // With the library's default class discriminator, each encoded value carries a
                // type field holding its serial name, and that field selects Id or Number when
                // decoding.
                subclass(Id::class, Id.serializer())
                subclass(Number::class, Number.serializer())
            }
            polymorphic(InputActionResultSchemaInterface::class) {
                // Twelve action classes are accepted as input action results, so a body naming any
                // other type fails to decode.
                subclass(AddAccountTransactionAction::class, AddAccountTransactionAction.serializer())
                subclass(AddExternalCouponAction::class, AddExternalCouponAction.serializer())
                subclass(AddSaleBundleAction::class, AddSaleBundleAction.serializer())
                subclass(AuthorizeCashierAction::class, AuthorizeCashierAction.serializer())
                subclass(ModifySaleBundleAction::class, ModifySaleBundleAction.serializer())
                subclass(OpenCustomerOrderAction::class, OpenCustomerOrderAction.serializer())
                subclass(RedeemVoucherAction::class, RedeemVoucherAction.serializer())
                subclass(SetCustomerAction::class, SetCustomerAction.serializer())
                subclass(SetCustomerGroupAction::class, SetCustomerGroupAction.serializer())
                subclass(SetDigitalReceiptEmailAction::class, SetDigitalReceiptEmailAction.serializer())
                subclass(SetOrderNumberAction::class, SetOrderNumberAction.serializer())
                subclass(UnauthorizeCashierAction::class, UnauthorizeCashierAction.serializer())
            }
            polymorphic(MasterDataTagFilterSchemaInterface::class) {
                // Only these three filter classes can be encoded or decoded through the tag filter
                // interface.
                subclass(MasterDataTagFilterId::class, MasterDataTagFilterId.serializer())
                subclass(MasterDataTagFilterName::class, MasterDataTagFilterName.serializer())
                subclass(MasterDataTagFilterNumber::class, MasterDataTagFilterNumber.serializer())
            }
        }
    }

    /**
     * One client and one Json configuration are shared by every API group below.
     */
    val httpClient = getHttpClient(httpClientConfig, false, json)

    /**
     * this.baseUrl names the trimmed property, because the constructor parameter of the same name
     * shadows it here and still holds any slashes.
     */
    val auth by lazy { AuthApi(httpClient, this.baseUrl, json) }

    /**
     * Each group is created once, on its first access, and lazy's default synchronized mode means
     * concurrent first reads still build a single instance.
     */
    val service by lazy { ServiceApi(httpClient, this.baseUrl, json) }

    val master_data by lazy { Master_dataApi(httpClient, this.baseUrl, json) }

    val configuration by lazy { ConfigurationApi(httpClient, this.baseUrl, json) }

    val info by lazy { InfoApi(httpClient, this.baseUrl, json) }

    /**
     * Closes the shared client, so every API group, including ones first created later, stops
     * working after this.
     */
    override fun close() {
        // No group is closed separately here, because each was given this same client, which this
        // call closes.
        httpClient.close()
    }
}
