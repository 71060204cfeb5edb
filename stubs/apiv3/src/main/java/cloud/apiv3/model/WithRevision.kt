// Stand-in for the back-office API client library (cloud.apiv3): the interfaces its models share.
package cloud.apiv3.model

import java.util.UUID

/** A master-data object that the back office versions: its id and its revision. */
interface WithRevision {
    val id: UUID?
    val revision: Long?
}

interface WithName {
    val name: String?
}

interface WithNumber {
    val number: String?
}
