/**
 * Exports the io, messages and workflow packages but not the root helper package; the static
 * requires make nrjavaserial, jspecify and java.desktop optional at run time.
 */
module net.selsania.korona.pos.zvt {
    requires transitive java.logging;
    requires transitive static nrjavaserial;
    requires static org.jspecify;
    requires static java.desktop;

    exports net.selsania.korona.pos.zvt.io;
    exports net.selsania.korona.pos.zvt.io.physical;
    exports net.selsania.korona.pos.zvt.io.transport;
    exports net.selsania.korona.pos.zvt.messages;
    exports net.selsania.korona.pos.zvt.workflow;
    exports net.selsania.korona.pos.zvt.messages.definitions;
}
