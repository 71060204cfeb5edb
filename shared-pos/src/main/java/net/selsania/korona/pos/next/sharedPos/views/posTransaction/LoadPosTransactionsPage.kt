/*
 * Builds one page of POS transactions for the Paging library by calling either the booked or the
 * parked endpoint of the app API client, picked by the status. Filter values are read from Compose
 * MutableState at call time, so each load uses whatever the UI holds at that moment. Page keys are
 * page numbers starting at 1. A null client yields an empty page, while exceptions from the client
 * are passed on to the caller.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource

import kotlinx.datetime.Instant

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.QuerySource

suspend fun loadPosTransactionsPage(
    params: PagingSource.LoadParams<Int>,
    client: PosNextAppApiClient?,
    status: PosTransactionsStatusEnum,
    posTransactionSource: QuerySource,
    numberSearch: MutableState<String>,
    filterPointOfSale: MutableState<Identifier?>,
    filterOrganizationalUnit: MutableState<Identifier?>,
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>
): PagingSource.LoadResult.Page<Int, ServicePagePosTransactionSchema.Results> {
    // A null key means the initial load, which starts at page 1.
    val pageNumber = params.key ?: 1
    val results = when(status) {
        PosTransactionsStatusEnum.BOOKED -> client?.service?.getPosTransactionsBooked {
            skipCount = true
            // This exhaustive when maps the app-level QuerySource onto the booked endpoint's own
            // enum, so a new QuerySource value stops compilation until it is mapped here.
            source = when (posTransactionSource) {
                QuerySource.BACKOFFICE -> ServiceApi.GetPosTransactionsBookedSourceEnum.BACKOFFICE
                QuerySource.LOCAL -> ServiceApi.GetPosTransactionsBookedSourceEnum.LOCAL
            }
            page = pageNumber
            size = params.loadSize
            sort = "finishTime"
            sortDirection = ServiceApi.GetPosTransactionsBookedSortDirectionEnum.DESCENDING
            // Only non-empty search text and non-null filters are set, so anything left unset
            // keeps the request builder's default.
            if (numberSearch.value.isNotEmpty()) {
                number = numberSearch.value
            }
            if (filterPointOfSale.value != null) {
                posId = filterPointOfSale.value?.id
            }
            if (filterOrganizationalUnit.value != null) {
                organizationalUnitId = filterOrganizationalUnit.value?.id
            }
            if (filterFinishTimeStart.value != null) {
                finishTimeStart = filterFinishTimeStart.value
            }
            if (filterFinishTimeEnd.value != null) {
                finishTimeEnd = filterFinishTimeEnd.value
            }
        }?.response200Body?.results

        // This branch sends only paging, sort and the number search; the source, point-of-sale,
        // unit and finish-time filters are not passed.
        PosTransactionsStatusEnum.PARKED -> client?.service?.getPosTransactionsParked {
            page = pageNumber
            size = params.loadSize
            sort = "finishTime"
            sortDirection = ServiceApi.GetPosTransactionsParkedSortDirectionEnum.DESCENDING
            if (numberSearch.value.isNotEmpty()) {
                number = numberSearch.value
            }
        }?.response200Body?.results
    }

    // For example, page 1 gives prevKey null, and page 3 with rows gives prevKey 2 and nextKey 4;
    // a null or empty result sets nextKey to null, which ends forward paging.
    return PagingSource.LoadResult.Page(
        data = results.orEmpty(),
        prevKey = if (pageNumber == 1) null else pageNumber - 1,
        nextKey = if (results.isNullOrEmpty()) null else pageNumber + 1
    )
}
