package net.selsania.korona.pos.next.sco.views

/**
 * The top-level view of the Standalone SCO: either the setup or the SCO itself.
 */
enum class CurrentStandaloneView {
    /**
     * A `when` expression over this enum must handle both values.
     */
    SETUP,
    SCO
}
