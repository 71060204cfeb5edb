/*
 * Compares two fiscal unit pre-configurations by their five credential fields only, ignoring any
 * others and stopping at the first field that differs.
 */
package net.selsania.korona.pos.next.core.utils.extensions.apiv3

import cloud.apiv3.model.FiscalUnitPreConfiguration

infix fun FiscalUnitPreConfiguration.equalOther(other: FiscalUnitPreConfiguration): Boolean =
    adminPin.equals(other.adminPin) &&
            timeAdminPin.equals(other.timeAdminPin) &&
            apiKey.equals(other.apiKey) &&
            adminPuk.equals(other.adminPuk) &&
            apiSecret.equals(other.apiSecret)
