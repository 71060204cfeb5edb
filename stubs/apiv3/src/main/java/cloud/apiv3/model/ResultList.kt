// Stand-in for cloud.apiv3.model.ResultList of the back-office API client library: one page of a list.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ResultList<T>(
    val currentPage: Int? = null,
    val pagesTotal: Int? = null,
    val resultsOfPage: Int? = null,
    val resultsTotal: Int? = null,
    val results: List<T> = emptyList(),
)
