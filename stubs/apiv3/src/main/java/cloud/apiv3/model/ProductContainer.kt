// Stand-in for ProductContainer of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductContainer(
    val defaultContainer: Boolean? = null,
    val product: ModelReference? = null,
)
