package net.selsania.korona.pos.next.scoClient.utils

/**
 * Configuration for a web-based promotions browser.
 *
 * @property url The URL of the promotions browser.
 * @property percentage The percentage of the screen to render the promotions browser.
 * @property position The position where to render the promotions browser.
 */
data class PromotionsBrowserConfiguration(
    val url: String,
    val percentage: Float,
    val position: Position
)
