package net.selsania.korona.pos.next.print.next.output

/**
 * Transport-neutral printer output; each connect() yields its own Channel owned by a single caller
 * until it is closed.
 */
interface PrinterChannel {

    /**
     * Connect to the [PrinterChannel]. Depending on the connection (e.g. network,
     * java serial port) it is possible that the connection fails. Therefore, this
     * function is also `suspend`ed and can throw a `Throwable`
     *
     * Once the connection is established and the [Channel] returned,
     * we have a 1:1 mapping from user to channel. The user should therefore
     * [Channel.close] this otherwise e.g. java serial ports are blocked.
     *
     * @return [PrinterChannel.Channel]
     */
    suspend fun connect(): Channel

    /**
     * The configuration string used from [connect] to connect to the [PrinterChannel].
     * For e.g. a socket connection this would contain the host and port,
     * e.g. `Host: 127.0.0.1, Port: 9100`.
     *
     * This is used in error messages to show the user where the firmware wants to send
     * things.
     *
     * @return String
     */
    fun connectionConfiguration(): String

    /**
     * Being AutoCloseable lets callers wrap use in `use {}`, so the port or socket is released
     * even when a write or read throws. Every call suspends, so the calling coroutine waits for
     * the I/O rather than blocking a thread.
     */
    interface Channel : AutoCloseable {

        /**
         * Only writes the `data` to the output.
         *
         * @param data Array of bytes, to be written to the output.
         */
        suspend fun writeRawData(data: ByteArray)

        /**
         * First, writes the `data` to the output and then reads one byte from the
         * input.
         *
         * @param data Array of bytes, to be written to the output.
         * @return Byte, read from the input
         */
        suspend fun writeRawDataAndReadByte(data: ByteArray): Byte

        /**
         * First, writes the [data] to the output and then reads [count] bytes from
         * the input.
         *
         * @param data Array of bytes, to be written to the output.
         * @param count Integer, indicating how many bytes to read from the input.
         * @return Array of bytes read from the input.
         */
        suspend fun writeRawDataAndReadBytes(data: ByteArray, count: Int): ByteArray

        /**
         * Reads and returns [count] bytes from the input.
         *
         * @param count Integer, indicating how many bytes to read from the input.
         * @return Array of bytes read from the input.
         */
        suspend fun readBytes(count: Int): ByteArray

        /**
         * Reads and returns a byte from the input.
         *
         * @return Byte, read from the input
         */
        suspend fun readByte(): Byte
    }
}
