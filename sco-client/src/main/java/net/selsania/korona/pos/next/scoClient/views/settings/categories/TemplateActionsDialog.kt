/*
 * Visibility flag and target template type for a template actions dialog, hidden with no type by
 * default.
 */
package net.selsania.korona.pos.next.scoClient.views.settings.categories

import net.selsania.korona.pos.next.scoClient.store.UsedTemplate

internal data class TemplateActionsDialog(
    val state: Boolean = false,
    val templateType: UsedTemplate? = null,
)
