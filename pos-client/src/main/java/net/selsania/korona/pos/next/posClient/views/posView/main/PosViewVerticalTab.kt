/*
 * Orders the three vertical pages; each constant's ordinal is used as its pager page index.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

enum class PosViewVerticalTab {
    RECEIPT,
    MAIN,
    ACTIONS;
}
