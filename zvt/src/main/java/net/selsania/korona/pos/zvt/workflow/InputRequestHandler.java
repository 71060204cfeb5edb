package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.InputRequestMessage;

/**
 * When the ZVT workstation asks for an input/action, i.e. asks for a PIN or an action on the
 * terminals screen, this event is raised. The application then has to do something or ask the
 * cashier who has to do something.
 */
public interface InputRequestHandler {

    /**
     * The handler's event that the workflow has to raise.
     *
     * @param message Details about the input request.
     */
    void handleInputRequest(InputRequestMessage message);

    /**
     * InputRequestHandler that does nothing.
     */
    InputRequestHandler NONE = new InputRequestHandler() {
        // This is a shared no-op for callers that must supply a handler. Every input request
        // passed to it is dropped without any action.
        @Override
        public void handleInputRequest(final InputRequestMessage message) {
            // Nothing to do here!
        }
    };

}
