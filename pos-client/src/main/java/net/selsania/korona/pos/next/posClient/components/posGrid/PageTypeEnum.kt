/*
 * Lists the page kinds: one quick-button page and three numbered tab pages.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

enum class PageTypeEnum {
    QUICK_BUTTON,
    TAB_1,
    TAB_2,
    TAB_3,
}
