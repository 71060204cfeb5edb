package net.selsania.korona.pos.zvt.messages.definitions;

/**
 * Implemented by any ZVT message supporting the tlv container.
 */
public interface TlvMessage {
    /**
     * Gets a container holding any data object supported by this message.
     *
     * @return the container
     */
    AutoContainer getTlv();
}
