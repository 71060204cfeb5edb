/*
 * Turns one PagingSource load request into a single organizational-unit API call and wraps the
 * results as a Page with 1-based page keys.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageOrganizationalUnitSchema

// Lädt eine Seite Organisationseinheiten, sortiert nach Name, optional nach Name gefiltert
suspend fun loadOrganizationalUnitPage(
    params: PagingSource.LoadParams<Int>,
    client: PosNextAppApiClient?,
    nameSearch: MutableState<String>,
): PagingSource.LoadResult.Page<Int, MasterDataPageOrganizationalUnitSchema.Results> {
    // A null key marks the first load. For example, key 3 requests page 3 and yields prevKey 2,
    // and nextKey 4 if the page has results.
    val nextPage = params.key ?: 1

    val response = client?.master_data?.getOrganizationalUnit {
        page = nextPage
        size = params.loadSize
        sort = "name"
        sortDirection = Master_dataApi.GetOrganizationalUnitSortDirectionEnum.ASCENDING

        // A blank search leaves name unset, so all units are listed.
        if (nameSearch.value.isNotEmpty()) {
            name = nameSearch.value
        }
    }

    // A null client or a response without a 200 body yields an empty page, which also stops
    // further loading.
    val items = response?.response200Body?.results ?: emptyList()

    return PagingSource.LoadResult.Page(
        data = items,
        prevKey = if (nextPage == 1) null else nextPage - 1,
        // Eine leere Seite beendet das Blättern
        nextKey = if (response?.response200Body?.results.isNullOrEmpty()) null else nextPage + 1
    )
}
