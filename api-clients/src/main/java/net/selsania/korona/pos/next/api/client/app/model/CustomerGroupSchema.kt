package net.selsania.korona.pos.next.api.client.app.model

/**
 * A customer group as sent to /pos-next/v1/master-data/customerGroup: the same fields as a page
 * result.
 */
typealias CustomerGroupSchema = MasterDataPageCustomerGroupSchema.Results
