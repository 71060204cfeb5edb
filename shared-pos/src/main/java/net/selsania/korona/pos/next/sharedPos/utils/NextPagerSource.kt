package net.selsania.korona.pos.next.sharedPos.utils

import androidx.paging.PagingSource
import androidx.paging.PagingState
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient

/**
 * The paging source of [nextPager]: each page comes from [load]; without an API client the list is
 * empty, and a failed request becomes a load error that the list can retry.
 */
class NextPagerSource<T : Any>(
    private val client: PosNextAppApiClient?,
    private val load: suspend (LoadParams<Int>, PosNextAppApiClient) -> LoadResult.Page<Int, T>,
) : PagingSource<Int, T>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        if (client == null) return LoadResult.Page(emptyList(), null, null)
        return try {
            load(params, client)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
