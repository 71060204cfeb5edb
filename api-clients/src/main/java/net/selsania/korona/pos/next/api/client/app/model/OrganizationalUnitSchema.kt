package net.selsania.korona.pos.next.api.client.app.model

/**
 * An organizational unit as sent to /pos-next/v1/master-data/organizationalUnit: the same fields
 * as a page result.
 */
typealias OrganizationalUnitSchema = MasterDataPageOrganizationalUnitSchema.Results
