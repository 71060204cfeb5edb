/*
 * Bundles a plugin API request with its sales transaction and a map from integer keys to modifier
 * information.
 */
package net.selsania.korona.pos.next.app.backend.convert.pluginApi

import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

data class PluginApiRequestResult(
    val modifierReferences: Map<Int, ModifierInformation>,
    val request: PluginApiInterface.Request,
    val transaction: SalesTransaction
)
