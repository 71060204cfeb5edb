/*
 * Loads one page of customer orders for an Android Paging source. It turns the paging key into a
 * 1-based page number and asks the service API for orders sorted by number in descending order,
 * filtered by the search text when there is any. It then wraps the results with previous and next
 * keys. A null client or missing response body gives an empty final page.
 */
package net.selsania.korona.pos.next.posClient.views.posView.customerorders

import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.ServicePageCustomerOrderSchema

suspend fun loadCustomerOrdersPage(
    numberSearch: MutableState<String>,
    params: PagingSource.LoadParams<Int>,
    client: PosNextAppApiClient?,
): PagingSource.LoadResult.Page<Int, ServicePageCustomerOrderSchema.Results> {
    // The first load has no key, so it starts at page 1. For example, key 3 gives prevKey 2, and
    // nextKey 4 when results are non-empty.
    val nextPage = params.key ?: 1

    val response = client?.service?.getCustomerOrders {
        this.page = nextPage
        this.size = params.loadSize
        this.sort = "number"
        this.sortDirection = ServiceApi.GetCustomerOrdersSortDirectionEnum.DESCENDING
        // Only a non-empty search sets the number filter.
        if (numberSearch.value.isNotEmpty()) {
            this.number = numberSearch.value
        }
    }

    // An empty page means there are no further pages to load
    return PagingSource.LoadResult.Page(
        data = response?.response200Body?.results ?: listOf(),
        prevKey = if (nextPage == 1) null else nextPage - 1,
        nextKey = if (response?.response200Body?.results.isNullOrEmpty()) null else nextPage + 1,
    )
}
