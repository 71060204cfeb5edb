// Stand-in for the accessors of the back-office API client library (cloud.apiv3.client): each API group
// of a CloudApiClient, reached as client.getX() or client.x.
package cloud.apiv3.client

import cloud.apiv3.client.api.CustomerOrdersApi
import cloud.apiv3.client.api.FiscalUnitsApi
import cloud.apiv3.client.api.KoronaAccountApi
import cloud.apiv3.client.api.PointsOfSaleApi
import cloud.apiv3.client.api.ReceiptsApi
import cloud.apiv3.client.api.UsersApi
import cloud.apiv3.client.api.VouchersApi

fun CloudApiClient.getKoronaAccount() = KoronaAccountApi(this)

fun CloudApiClient.getPointsOfSale() = PointsOfSaleApi(this)

fun CloudApiClient.getReceipts() = ReceiptsApi(this)

fun CloudApiClient.getVouchers() = VouchersApi(this)

fun CloudApiClient.getCustomerOrders() = CustomerOrdersApi(this)

fun CloudApiClient.getFiscalUnits() = FiscalUnitsApi(this)

fun CloudApiClient.getUsers() = UsersApi(this)

@get:JvmName("receiptsApi")
val CloudApiClient.receipts get() = getReceipts()

@get:JvmName("customerOrdersApi")
val CloudApiClient.customerOrders get() = getCustomerOrders()
