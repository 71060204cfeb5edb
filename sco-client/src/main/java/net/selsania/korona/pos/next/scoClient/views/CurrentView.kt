package net.selsania.korona.pos.next.scoClient.views

import net.selsania.korona.pos.next.shared.views.View

/**
 * Provide all available views supported by the application to make it easy
 * for everyone else to know which view is currently rendered.
 */
enum class CurrentView : View {
    /**
     * Display that the application is starting.
     */
    INIT,

    /**
     * Display the self-checkout kiosk.
     */
    SCO,

    /**
     * Display the login of the attendant.
     */
    ATTENDANT_LOGIN,

    /**
     * Display the attendant view.
     */
    ATTENDANT,

    /**
     * Render the POS transactions view.
     */
    POS_TRANSACTIONS,

    /**
     * Render the settings view.
     */
    SETTINGS
}
