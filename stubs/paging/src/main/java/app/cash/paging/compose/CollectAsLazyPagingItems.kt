/*
 * Stand-in for the multiplatform name of paging-compose's collectAsLazyPagingItems (see
 * androidx/paging/compose/LazyPagingItems.kt), under which the paged lists import it.
 */
package app.cash.paging.compose

import androidx.compose.runtime.Composable
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems as collect
import kotlinx.coroutines.flow.Flow

@Composable
fun <T : Any> Flow<PagingData<T>>.collectAsLazyPagingItems(): LazyPagingItems<T> = collect()
