package net.selsania.korona.pos.next.print.next.models.commands

/**
 * These are raw ESC/POS byte sequences held in shared ByteArrays, so writing into one changes it
 * for every later use.
 */
object EscPos {
    val CTL_LF = byteArrayOf(0x0A)           // Print and line feed
    val BEEPER: ByteArray = byteArrayOf(0x1B, 0x42, 0x05, 0x09)   //invoke built-in beeper

    /**
     * A spacing of 24 matches the 24-dot rows of mode 33, so bit-image stripes printed one after
     * another touch without gaps.
     */
    val LINE_SPACE_24: ByteArray = byteArrayOf(0x1B, 0x33, 24)
    val LINE_SPACE_30: ByteArray = byteArrayOf(0x1B, 0x33, 30)

    /**
     * ESC * with mode 33 selects 24-dot double density, but the command is incomplete on its own:
     * the caller must append the width bytes nL nH and the column data.
     */
    val SELECT_BIT_IMAGE_MODE = byteArrayOf(0x1B, 0x2A, 33  )

    /**
     * ESC @ resets alignment, font and code page, so send it before those settings or they are
     * lost.
     */
    val HW_INIT: ByteArray = byteArrayOf(0x1B, 0x40)   // Clear data in buffer and reset modes
    val CD_KICK_2 = byteArrayOf(0x1B, 0x70, 0x00)   // Sends a pulse to pin 2
    val CD_KICK_5 = byteArrayOf(0x1B, 0x70, 0x01)   // Sends a pulse to pin 5
    val PAPER_FULL_CUT = byteArrayOf(0x1D, 0x56, 0x00) // Full cut paper
    val PAPER_PART_CUT = byteArrayOf(0x1D, 0x56, 0x01) // Partial cut paper

    // Text format
    val TXT_NORMAL = byteArrayOf(0x1B, 0x21, 0x00) // Normal text
    /**
     * ESC ! takes bit flags: 0x10 is double height and 0x20 is double width. Sending any of these
     * also clears the bold and underline bits set by ESC E or ESC -.
     */
    val TXT_2HEIGHT = byteArrayOf(0x1B, 0x21, 0x10) // Double height text
    val TXT_2WIDTH = byteArrayOf(0x1B, 0x21, 0x20) // Double width text
    /**
     * 0x30 is 0x10 | 0x20.
     */
    val TXT_4SQUARE = byteArrayOf(0x1B, 0x21, 0x30) // Double width & height text

    val TXT_UNDERL_OFF = byteArrayOf(0x1B, 0x2D, 0x00) // Underline font OFF
    val TXT_UNDERL_ON = byteArrayOf(0x1B, 0x2D, 0x01) // Underline font 1-dot ON
    val TXT_UNDERL2_ON = byteArrayOf(0x1B, 0x2D, 0x02) // Underline font 2-dot ON
    val TXT_BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00) // Bold font OFF
    val TXT_BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01) // Bold font ON
    val TXT_FONT_A = byteArrayOf(0x1B, 0x4D, 0x00) // Font type A
    val TXT_FONT_B = byteArrayOf(0x1B, 0x4D, 0x01) // Font type B

    val TXT_ALIGN_LT = byteArrayOf(0x1B, 0x61, 0x00) // Left justification
    val TXT_ALIGN_CT = byteArrayOf(0x1B, 0x61, 0x01) // Centering
    val TXT_ALIGN_RT = byteArrayOf(0x1B, 0x61, 0x02) // Right justification

    val CHARCODE_PC437 = byteArrayOf(0x1B, 0x74, 0x00)
     // Printer code page 437:  (USA. Standard Europe)
    val CHARCODE_JIS = byteArrayOf(0x1B, 0x74, 0x01)
    val CHARCODE_PC850 = byteArrayOf(0x1B, 0x74, 0x02)     // Printer code page 850: (WPC36): (Multilingual latin 1)
    val CHARCODE_PC860 = byteArrayOf(0x1B, 0x74, 0x03)     // Printer code page 860: (Portuguese)
    val CHARCODE_PC863 = byteArrayOf(0x1B, 0x74, 0x04)     // Printer code page 863: (Canadian-French)
    val CHARCODE_PC865 = byteArrayOf(0x1B, 0x74, 0x05)     // Printer code page 865: (Nordic)
    val CHARCODE_WEU = byteArrayOf(0x1B, 0x74, 0x06)
    val CHARCODE_GREEK = byteArrayOf(0x1B, 0x74, 0x07)     // Printer code page: (Greek)
    val CHARCODE_HEBREW = byteArrayOf(0x1B, 0x74, 0x08)    // Printer code page: (Hebrew)
    val CHARCODE_PC1252 = byteArrayOf(0x1B, 0x74, 0x10)    // Printer code page: (WPC1252):
    val CHARCODE_PC866 = byteArrayOf(0x1B, 0x74, 0x12)     // Printer code page: (WPC866:) (Cyrilic)
    val CHARCODE_PC852 = byteArrayOf(0x1B, 0x74, 0x13)     // Printer code page: (WPC852:) (Latin 2)
    val CHARCODE_PC858 = byteArrayOf(0x1B, 0x74, 0x14)
    // Printer code page: WPC858: Euro
    val CHARCODE_THAI42 = byteArrayOf(0x1B, 0x74, 0x15)
    // Printer code page: Thai character code 42W:
    val CHARCODE_THAI11 = byteArrayOf(0x1B, 0x74, 0x16)
    // Printer code page: Thai character code 11W:
    val CHARCODE_THAI13 = byteArrayOf(0x1B, 0x74, 0x17)
    // Printer code page: Thai character code 13W:
    val CHARCODE_THAI14 = byteArrayOf(0x1B, 0x74, 0x18)
    // Printer code page: Thai character code 14W:
    val CHARCODE_THAI16 = byteArrayOf(0x1B, 0x74, 0x19)
     // Printer code page: Thai character code 16:
    val CHARCODE_THAI17 = byteArrayOf(0x1B, 0x74, 0x1A)
     // Printer code page: Thai character code 17:
    val CHARCODE_THAI18 = byteArrayOf(0x1B, 0x74, 0x1B)
     // Printer code page: Thai character code 18:

    // Barcode format
    val BARCODE_TXT_OFF = byteArrayOf(0x1D, 0x48, 0x00) // HRI barcode chars OFF
    val BARCODE_TXT_ABV = byteArrayOf(0x1D, 0x48, 0x01) // HRI barcode chars above
    val BARCODE_TXT_BLW = byteArrayOf(0x1D, 0x48, 0x02) // HRI barcode chars below
    val BARCODE_TXT_BTH = byteArrayOf(0x1D, 0x48, 0x03) // HRI barcode chars both above and below
    val BARCODE_FONT_A = byteArrayOf(0x1D, 0x66, 0x00) // Font type A for HRI barcode chars
    val BARCODE_FONT_B = byteArrayOf(0x1D, 0x66, 0x01) // Font type B for HRI barcode chars
    val BARCODE_HEIGHT = byteArrayOf(0x1D, 0x68, 100)
    // Barcode Height
    val BARCODE_WIDTH = byteArrayOf(0x1D, 0x77, 3)
    // Barcode Width
    val BARCODE_UPC_A = byteArrayOf(0x1D, 0x6B, 0x00)  // Barcode type UPC-A
    val BARCODE_UPC_E = byteArrayOf(0x1D, 0x6B, 0x01)  // Barcode type UPC-E
    val BARCODE_EAN13 = byteArrayOf(0x1D, 0x6B, 0x02)  // Barcode type EAN13
    val BARCODE_EAN8 = byteArrayOf(0x1D, 0x6B, 0x03)   // Barcode type EAN8
    val BARCODE_CODE39 = byteArrayOf(0x1D, 0x6B, 0x04) // Barcode type CODE39
    val BARCODE_ITF = byteArrayOf(0x1D, 0x6B, 0x05)    // Barcode type ITF
    val BARCODE_NW7 = byteArrayOf(0x1D, 0x6B, 0x06)    // Barcode type NW7

    // Printing Density
    val PD_N50 = byteArrayOf(0x1D, 0x7C, 0x00) // Printing Density -50%
    val PD_N37 = byteArrayOf(0x1D, 0x7C, 0x01) // Printing Density -37.5%
    val PD_N25 = byteArrayOf(0x1D, 0x7C, 0x02) // Printing Density -25%
    val PD_N12 = byteArrayOf(0x1D, 0x7C, 0x03) // Printing Density -12.5%
    val PD_0 = byteArrayOf(0x1D, 0x7C, 0x04) // Printing Density  0%
    val PD_P50 = byteArrayOf(0x1D, 0x7C, 0x08) // Printing Density +50%
    val PD_P37 = byteArrayOf(0x1D, 0x7C, 0x07) // Printing Density +37.5%
    val PD_P25 = byteArrayOf(0x1D, 0x7C, 0x06) // Printing Density +25%
    val PD_P12 = byteArrayOf(0x1D, 0x7C, 0x05) // Printing Density +12.5%
}
