/*
 * Declares a serializable sales transaction that holds one Pos and implements interfaces to
 * convert it to the apiv3 Receipt and the calculations Receipt and to print it. The calculations
 * Receipt is written fully qualified because the apiv3 Receipt import already claims that name.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates a serializer from the constructor, so Pos must itself be
 * serializable.
 */
@Serializable
class SalesTransaction(
    val pos: Pos
) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable {

    /**
     * The companion implements the converter, so conversions between SalesTransaction and the
     * apiv3 Receipt are called on the class itself rather than on an instance.
     */
    companion object : Apiv3Converter<SalesTransaction, Receipt>
}
