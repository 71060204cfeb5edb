// Stand-in for the accessors of the back-office API client library (cloud.apiv3.client) that take the
// client as argument: getX(client).
@file:JvmName("ApiFunctions")

package cloud.apiv3.client

fun getReceipts(client: CloudApiClient) = client.getReceipts()

fun getVouchers(client: CloudApiClient) = client.getVouchers()

fun getCustomerOrders(client: CloudApiClient) = client.getCustomerOrders()
