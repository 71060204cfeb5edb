/*
 * Ordering choices for a master-data page; the route defaults to DESCENDING.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

enum class MasterDataPageSortDirection {
    ASCENDING,
    DESCENDING,
}
