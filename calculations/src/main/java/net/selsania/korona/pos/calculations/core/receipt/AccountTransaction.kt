/*
 * Builds an AccountTransaction from an identifier and a BigDecimal amount that defaults to zero.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import net.selsania.korona.pos.utils.money.toDecimal

fun createAccountTransaction(
  identifier: Any,
  amount: BigDecimal = BigDecimal.ZERO,
) = AccountTransaction(
  identifier,
  amount.toDecimal()
)
