/*
 * Holds the FGL command set as ready-to-send byte arrays and the single-byte status codes a
 * printer reports. Fixed tags are stored once as constants, while the builder functions format
 * unsigned parameters in decimal inside angle-bracket tags and return a new array on each call. A
 * print job is assembled by concatenating these arrays. The status constants are matched against
 * bytes read back after STATUS_REQUEST is sent. `toByteArray()` uses UTF-8, so these ASCII tags
 * take one byte per character.
 */
package net.selsania.korona.pos.next.print.next.models.commands

/**
 * Commands and status codes of the Full Graphics Language (FGL) used for label printing.
 */
object FGL {
    val CASH_DRAW_A = "<DA>".toByteArray()
    val CASH_DRAW_B = "<DB>".toByteArray()
    val PATH_1 = "<P1>".toByteArray()
    val PATH_2 = "<P2>".toByteArray()
    val CLEAR_BUFFER = "<CB>".toByteArray()
    val LANDSCAPE_MODE = "<LM>".toByteArray()
    val PORTRAIT_MODE = "<PM>".toByteArray()
    val NO_ROTATION = "<NR>".toByteArray()
    val ROTATE_RIGHT = "<RR>".toByteArray()
    val ROTATE_UPSIDE_DOWN = "<RU>".toByteArray()
    val ROTATE_LEFT = "<RL>".toByteArray()

    val FGL = "<FGL>".toByteArray()
    val ESC = byteArrayOf(0x1B)
    /**
     * Two raw bytes, the escape byte followed by the code of 'c', not a bracketed tag like the
     * other commands.
     */
    val CLEAR_DOWNLOADABLE_STORAGE = byteArrayOf(0x1B, 'c'.code.toByte())
    val CUT = "<p>".toByteArray()
    val NO_CUT = "<q>".toByteArray()
    val EJECT = "<z>".toByteArray()

    // the default amount of 7 is sent as a bare "<G>"
    fun GRAPHICS(bytesAmount: UInt = 7u): ByteArray {
        val base = StringBuilder("<G")
        if (bytesAmount != 7u) {
            // Any other amount is written in decimal, so GRAPHICS(12u) yields "<G12>".
            base.append(bytesAmount)
        }
        base.append('>')
        return base.toString().toByteArray()
    }

    /**
     * Row and column are joined by a comma without padding, so ROW_COLUMN(3u, 5u) yields "<RC3,5>"
     * and the defaults yield "<RC0,0>".
     */
    fun ROW_COLUMN(row: UInt = 0u, column: UInt = 0u): ByteArray {
        val base = StringBuilder("<RC")
        base.append(row)
        base.append(',')
        base.append(column)
        base.append('>')
        return base.toString().toByteArray()
    }

    /**
     * HEIGHT_WIDTH(2u, 3u) yields "<HW2,3>".
     */
    fun HEIGHT_WIDTH(height: UInt = 1u, width: UInt = 1u): ByteArray {
        val base = StringBuilder("<HW")
        base.append(height)
        base.append(',')
        base.append(width)
        base.append('>')
        return base.toString().toByteArray()
    }

    /**
     * With no argument this yields "<PL1050>".
     */
    fun SET_PRINTING_LENGTH(length: UInt = 1050u): ByteArray {
        val base = StringBuilder("<PL")
        base.append(length)
        base.append('>')
        return base.toString().toByteArray()
    }

    /**
     * REPEAT(2u) yields "<RE2>".
     */
    fun REPEAT(amount: UInt = 1u): ByteArray {
        val base = StringBuilder("<RE")
        base.append(amount)
        base.append('>')
        return base.toString().toByteArray()
    }

    // status request and the status bytes the printer answers with
    val STATUS_REQUEST = "<S1>".toByteArray()

    /**
     * Codes run from 0x01 to 0x1f with 0x1b skipped, so a received byte can be compared directly
     * against these values.
     */
    val REJECT_BIN_WARN: Byte = 0x01
    val REJECT_BIN_ERROR: Byte = 0x02
    val PAPER_JAM_PATH_1: Byte = 0x03
    val PAPER_JAM_PATH_2: Byte = 0x04
    val TEST_BUTTON_TICKET_ACK: Byte = 0x05
    val TICKET_ACK: Byte = 0x06
    val WRONG_FILE_IDENTIFIER_DURING_UPDATE: Byte = 0x07
    val INVALID_CHECKSUM: Byte = 0x08
    val VALID_CHECKSUM: Byte = 0x09
    val OUT_OF_PAPER_PATH_1: Byte = 0x0a
    val OUT_OF_PAPER_PATH_2: Byte = 0x0b
    val PAPER_LOADED_PATH_1: Byte = 0x0c
    val PAPER_LOADED_PATH_2: Byte = 0x0d
    val ESCROW_JAM: Byte = 0x0e
    val LOW_PAPER: Byte = 0x0f
    val OUT_OF_PAPER: Byte = 0x10
    val X_ON: Byte = 0x11
    val POWER_ON: Byte = 0x12
    val X_OFF_BUSY: Byte = 0x13
    val BAD_FLASH_MEMORY: Byte = 0x14
    val ILLEGAL_PRINT_COMMAND: Byte = 0x15
    val RIBBON_LOW: Byte = 0x16
    val RIBBON_OUT: Byte = 0x17
    val PAPER_JAM: Byte = 0x18
    val ILLEGAL_DATA: Byte = 0x19
    val POWERUP_PROBLEM: Byte = 0x1a
    val DOWNLOADING_ERROR: Byte = 0x1c
    val CUTTER_JAM: Byte = 0x1d
    val STUCK_TICKET: Byte = 0x1e
    val CUTTER_JAM_PATH_2: Byte = 0x1f
}
