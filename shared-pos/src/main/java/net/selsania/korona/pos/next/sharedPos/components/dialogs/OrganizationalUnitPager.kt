/*
 * Loads one page of organizational units for a paging source. Results are sorted by name in
 * ascending order and are filtered by the current name search text when it is set.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageOrganizationalUnitSchema

suspend fun organizationalUnitPage(
    params: PagingSource.LoadParams<Int>,
    client: PosNextAppApiClient?,
    nameSearch: MutableState<String>
): PagingSource.LoadResult.Page<Int, MasterDataPageOrganizationalUnitSchema.Results> {
    // A null key marks the first load, so page numbers start at 1. For example, key 3 gives
    // prevKey 2 and nextKey 4.
    val nextPage = params.key ?: 1
    val products = client?.master_data?.getOrganizationalUnit(
        {
            page = nextPage
            size = params.loadSize
            sort = "name"
            sortDirection =
                Master_dataApi.GetOrganizationalUnitSortDirectionEnum.ASCENDING
            // When the search text is empty, name stays unset, so every unit is listed.
            if (nameSearch.value.isNotEmpty()) {
                name = nameSearch.value
            }
        }
    )
    // A null client, a missing 200 body or an empty result gives an empty page with nextKey null,
    // which ends paging.
    return PagingSource.LoadResult.Page(
        data = products?.response200Body?.results ?: listOf(),
        prevKey = if (nextPage == 1) null else nextPage - 1,
        nextKey = if (products?.response200Body?.results.isNullOrEmpty()) null else nextPage + 1
    )
}
