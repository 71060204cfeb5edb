// Stand-in for the API groups in cloud.apiv3.client.api of the back-office API client library: only the
// calls the program makes. Lists answer one page (ResultList), or null when the back office has none.
package cloud.apiv3.client.api

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.parameters
import cloud.apiv3.model.AddOrUpdateResult
import cloud.apiv3.model.CustomerOrder
import cloud.apiv3.model.EndOfDayStatement
import cloud.apiv3.model.FiscalUnit
import cloud.apiv3.model.KoronaAccount
import cloud.apiv3.model.Pos
import cloud.apiv3.model.Receipt
import cloud.apiv3.model.ResultList
import cloud.apiv3.model.User
import cloud.apiv3.model.Voucher
import cloud.apiv3.model.VoucherTransaction
import io.ktor.client.call.body
import io.ktor.http.HttpMethod
import java.time.OffsetDateTime

/** The paging and filter parameters that every list call shares. */
open class PageParameter {
    var page: Int? = null
    var size: Int? = null
    var sort: String? = null
    var omitPageCounts: Boolean? = null
    var number: String? = null
    var revision: Long? = null

    open fun query(): Array<Pair<String, Any?>> = arrayOf(
        "page" to page, "size" to size, "sort" to sort, "omitPageCounts" to omitPageCounts,
        "number" to number, "revision" to revision,
    )
}

class KoronaAccountApi(private val client: CloudApiClient) {
    suspend fun getKoronaAccount(): KoronaAccount = client.call(HttpMethod.Get, "").body()
}

class PointsOfSaleApi(private val client: CloudApiClient) {
    class UpdatePointOfSaleParameter {
        var decouple: Boolean? = null
        var couplingId: String? = null
    }

    class AddPointOfSaleReceiptsParameter {
        var couplingId: String? = null
        var disableReceiptNumberPrefix: Boolean? = null
    }

    class AddPointOfSaleEndOfDayStatementsParameter {
        var couplingId: String? = null
    }

    /** The point of sale with this id or with this coupling token. */
    suspend fun getPointOfSale(pointOfSaleId: String): Pos = client.call(HttpMethod.Get, "/pointsOfSale/$pointOfSaleId").body()

    suspend fun updatePointOfSale(
        pointOfSaleId: String,
        pos: Pos,
        parameterConfiguration: UpdatePointOfSaleParameter.() -> Unit = {},
    ) {
        val parameter = UpdatePointOfSaleParameter().apply(parameterConfiguration)
        client.call(HttpMethod.Patch, "/pointsOfSale/$pointOfSaleId", pos) {
            parameters("decouple" to parameter.decouple, "couplingId" to parameter.couplingId)
        }
    }

    suspend fun updatePointsOfSale(pointsOfSale: List<Pos>): List<AddOrUpdateResult> =
        client.call(HttpMethod.Patch, "/pointsOfSale", pointsOfSale).body()

    suspend fun getPointOfSaleEndOfDayStatements(
        pointOfSaleId: String,
        parameterConfiguration: PageParameter.() -> Unit = {},
    ): ResultList<EndOfDayStatement>? {
        val parameter = PageParameter().apply(parameterConfiguration)
        return client.getOrNull("/pointsOfSale/$pointOfSaleId/endOfDayStatements") { parameters(*parameter.query()) }
    }

    suspend fun addPointOfSaleReceipts(
        pointOfSaleId: String,
        requestBody: List<Receipt>,
        parameterConfiguration: AddPointOfSaleReceiptsParameter.() -> Unit = {},
    ): List<AddOrUpdateResult> {
        val parameter = AddPointOfSaleReceiptsParameter().apply(parameterConfiguration)
        return client.call(HttpMethod.Post, "/pointsOfSale/$pointOfSaleId/receipts", requestBody) {
            parameters("couplingId" to parameter.couplingId, "disableReceiptNumberPrefix" to parameter.disableReceiptNumberPrefix)
        }.body()
    }

    suspend fun addPointOfSaleEndOfDayStatements(
        pointOfSaleId: String,
        requestBody: List<EndOfDayStatement>,
        parameterConfiguration: AddPointOfSaleEndOfDayStatementsParameter.() -> Unit = {},
    ): List<AddOrUpdateResult> {
        val parameter = AddPointOfSaleEndOfDayStatementsParameter().apply(parameterConfiguration)
        return client.call(HttpMethod.Post, "/pointsOfSale/$pointOfSaleId/endOfDayStatements", requestBody) {
            parameters("couplingId" to parameter.couplingId)
        }.body()
    }
}

class ReceiptsApi(private val client: CloudApiClient) {
    class GetReceiptsParameter : PageParameter() {
        var pointOfSale: String? = null
        var organizationalUnit: String? = null
        var minBookingTime: OffsetDateTime? = null
        var maxBookingTime: OffsetDateTime? = null

        override fun query() = super.query() + arrayOf(
            "pointOfSale" to pointOfSale, "organizationalUnit" to organizationalUnit,
            "minBookingTime" to minBookingTime, "maxBookingTime" to maxBookingTime,
        )
    }

    suspend fun getReceipts(parameterConfiguration: GetReceiptsParameter.() -> Unit = {}): ResultList<Receipt>? {
        val parameter = GetReceiptsParameter().apply(parameterConfiguration)
        return client.getOrNull("/receipts") { parameters(*parameter.query()) }
    }
}

class VouchersApi(private val client: CloudApiClient) {
    suspend fun getVouchers(parameterConfiguration: PageParameter.() -> Unit = {}): ResultList<Voucher>? {
        val parameter = PageParameter().apply(parameterConfiguration)
        return client.getOrNull("/vouchers") { parameters(*parameter.query()) }
    }

    suspend fun addVouchers(vouchers: List<Voucher>): List<AddOrUpdateResult> =
        client.call(HttpMethod.Post, "/vouchers", vouchers).body()

    suspend fun addVoucherVoucherTransactions(voucherId: String, voucherTransactions: List<VoucherTransaction>): List<AddOrUpdateResult> =
        client.call(HttpMethod.Post, "/vouchers/$voucherId/transactions", voucherTransactions).body()

    suspend fun voidVoucherVoucherTransaction(voucherId: String, voucherTransactionId: String) {
        client.call(HttpMethod.Delete, "/vouchers/$voucherId/transactions/$voucherTransactionId")
    }
}

class CustomerOrdersApi(private val client: CloudApiClient) {
    class GetCustomerOrdersParameter : PageParameter() {
        var minPickUpTime: OffsetDateTime? = null
        var maxPickUpTime: OffsetDateTime? = null
        var finalized: Boolean? = null

        override fun query() = super.query() + arrayOf(
            "minPickUpTime" to minPickUpTime, "maxPickUpTime" to maxPickUpTime, "finalized" to finalized,
        )
    }

    suspend fun getCustomerOrders(parameterConfiguration: GetCustomerOrdersParameter.() -> Unit = {}): ResultList<CustomerOrder>? {
        val parameter = GetCustomerOrdersParameter().apply(parameterConfiguration)
        return client.getOrNull("/customerOrders") { parameters(*parameter.query()) }
    }

    suspend fun getCustomerOrder(id: String): CustomerOrder? = client.getOrNull("/customerOrders/$id")

    /** Updates the orders named by id or number. */
    suspend fun updateCustomerOrders(rows: List<CustomerOrder>): List<AddOrUpdateResult> =
        client.call(HttpMethod.Patch, "/customerOrders", rows).body()

    suspend fun updateCustomerOrder(id: String, customerOrder: CustomerOrder) {
        client.call(HttpMethod.Patch, "/customerOrders/$id", customerOrder)
    }
}

class FiscalUnitsApi(private val client: CloudApiClient) {
    /** ADD adds new units only; ADD_OR_UPDATE also overwrites units with the same id or number. */
    enum class WriteModeEnum { ADD, ADD_OR_UPDATE }

    class AddFiscalUnitsParameter {
        var writeMode: WriteModeEnum? = null
    }

    suspend fun addFiscalUnits(
        fiscalUnits: List<FiscalUnit>,
        parameterConfiguration: AddFiscalUnitsParameter.() -> Unit = {},
    ): List<AddOrUpdateResult> {
        val parameter = AddFiscalUnitsParameter().apply(parameterConfiguration)
        return client.call(HttpMethod.Post, "/fiscalUnits", fiscalUnits) { parameters("writeMode" to parameter.writeMode) }.body()
    }

    suspend fun updateFiscalUnits(fiscalUnits: List<FiscalUnit>): List<AddOrUpdateResult> =
        client.call(HttpMethod.Patch, "/fiscalUnits", fiscalUnits).body()
}

class UsersApi(private val client: CloudApiClient) {
    suspend fun getUsers(parameterConfiguration: PageParameter.() -> Unit = {}): ResultList<User>? {
        val parameter = PageParameter().apply(parameterConfiguration)
        return client.getOrNull("/users") { parameters(*parameter.query()) }
    }
}
