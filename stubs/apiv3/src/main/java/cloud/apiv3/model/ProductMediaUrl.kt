// Stand-in for ProductMediaUrl of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

/** A media address shown for a product (on its till button). */
@Serializable
data class ProductMediaUrl(
    val url: String? = null,
)
