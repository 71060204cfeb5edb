package net.selsania.korona.pos.next.print.next.printers

/**
 * Default page size in inches, 3.3 wide by 5.15 high.
 */
const val DEFAULT_PAPER_WIDTH_INCH = 3.3

const val DEFAULT_PAPER_HEIGHT_INCH = 5.15
