/*
 * Re-exports the core additional-info types `Mode` and `AdditionalInfoType` under this package's
 * names.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

public typealias Mode = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.Mode

public typealias AdditionalInfoType = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalInfoType
