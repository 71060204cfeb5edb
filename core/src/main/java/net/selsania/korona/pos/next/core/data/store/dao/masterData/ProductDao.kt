/*
 * Defines the product table: scalar columns sit next to the whole Product object, which is stored
 * as JSON in document and serialized with Defaults.jsonDao.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.Product
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.json.json
import net.selsania.korona.pos.next.core.data.store.dao.Defaults

object ProductDao : Table("product") {

    val id = uuid("id")
    val number = varchar("number", 255)
    val name = varchar("name", 255)
    val active = bool("active")
    val revision = long("revision")
    val assortment = text("assortment").nullable()
    val commodityGroup = text("commodity_group").nullable()

    val document = json<Product>("document", Defaults.jsonDao)

}
