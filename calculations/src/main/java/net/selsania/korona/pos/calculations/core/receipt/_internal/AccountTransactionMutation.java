/*
 * Utility class with a private constructor and no other members.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

@SuppressWarnings("UtilityClass")
public final class AccountTransactionMutation {

    private AccountTransactionMutation() {}
}
