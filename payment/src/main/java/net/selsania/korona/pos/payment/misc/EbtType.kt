package net.selsania.korona.pos.payment.misc

/**
 * differing type of EBT transactions
 */
enum class EbtType {

    /**
     * the cash benefit EBT transaction
     */
    CASH,

    /**
     * the foodstamps type EBT transaction
     */
    FOODSTAMP
}
