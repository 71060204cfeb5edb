/*
 * Copies a TSE's description and settings into FiscalUnitData.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import net.selsania.korona.pos.fiskus.de.tse.service.TseData
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnitData

/**
 * Each value except the description is turned into a string. The key is read through value(), and
 * the serial number through tseReference().
 */
fun TseData.toFiscalUnitData() = FiscalUnitData(
    description = description(),
    logTimeFormat = logTimeFormat().toString(),
    processDataEncoding = processDataEncoding().toString(),
    publicKey = publicKey().value().toString(),
    serialNumber = tseReference().serialNumber().toString(),
    signatureAlgorithm = signatureAlgorithm().toString(),
)
