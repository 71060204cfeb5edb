package net.selsania.korona.pos.next.sharedPos.utils

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient

/**
 * Builds a paged flow over the API client, which may be null; the null case is left to
 * NextPagerSource. The loaded pages are cached in [scope] and released when it is cancelled.
 */
fun <T : Any> nextPager(
    client: PosNextAppApiClient?,
    scope: CoroutineScope,
    load: suspend (PagingSource.LoadParams<Int>, PosNextAppApiClient) -> PagingSource.LoadResult.Page<Int, T>
): Flow<PagingData<T>> = Pager(
    config = PagingConfig(pageSize = 20, initialLoadSize = 20),
    pagingSourceFactory = { NextPagerSource(client) { params, client -> load(params, client) } }
).flow.cachedIn(scope)
