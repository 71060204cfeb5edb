/*
 * Bundles four caller-supplied label strings into one immutable value, passed as a single
 * argument.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class OrganizationalUnitSelectDialogTranslations(
    val organizationalUnit: String,
    val ok: String,
    val name: String,
    val thisOrganizationalUnit: String,
)
