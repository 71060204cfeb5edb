/*
 * Loads one page of points of sale for a Paging source, sorted by name ascending and filtered by
 * name only when search text is present.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePosSchema

suspend fun loadPosPage(
    params: PagingSource.LoadParams<Int>,
    client: PosNextAppApiClient?,
    nameSearch: MutableState<String>,
): PagingSource.LoadResult.Page<Int, MasterDataPagePosSchema.Results> {
    // A null key marks the initial load; pages are 1-based.
    val nextPage = params.key ?: 1
    val products = client?.master_data?.getPos {
        page = nextPage
        size = params.loadSize
        sort = "name"
        sortDirection = Master_dataApi.GetPosSortDirectionEnum.ASCENDING
        // An empty search leaves name unset, so the request is unfiltered.
        if (nameSearch.value.isNotEmpty())
            name = nameSearch.value
    }
    // A null client or a missing response body both end up as an empty page.
    val results = products?.response200Body?.results ?: emptyList()
    // Example: key 3 with results gives prevKey 2 and nextKey 4. Page 1 has no prevKey. Any page
    // that comes back empty ends paging with nextKey null.
    return PagingSource.LoadResult.Page(
        data = results,
        prevKey = if (nextPage == 1) null else nextPage - 1,
        nextKey = if (products?.response200Body?.results?.isNotEmpty() == true) nextPage + 1 else null,
    )
}
