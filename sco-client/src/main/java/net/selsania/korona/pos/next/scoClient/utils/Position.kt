package net.selsania.korona.pos.next.scoClient.utils

/**
 * Helper to configure at which position the promotions browser view should be rendered.
 */
enum class Position {
    /**
     * Renders the promotion browser at the top of the screen.
     */
    TOP,

    /**
     * Renders the promotion browser at the bottom of the screen.
     */
    BOTTOM,

    /**
     * Renders the promotion browser at the left side of the screen.
     */
    LEFT,

    /**
     * Renders the promotion browser at the right side of the screen.
     */
    RIGHT
}
