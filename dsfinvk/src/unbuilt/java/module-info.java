/**
 * Needs java.xml, passed on to readers, and org.jspecify at compile time only, also passed on.
 * Exports five packages.
 */
module net.selsania.korona.pos.fiskus.de.dsfinvk {
    requires transitive java.xml;
    requires transitive static org.jspecify;

    exports net.selsania.korona.pos.fiskus.de.dsfinvk;
    exports net.selsania.korona.pos.fiskus.de.dsfinvk.csv;
    exports net.selsania.korona.pos.fiskus.de.dsfinvk.file;
    exports net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie;
    exports net.selsania.korona.pos.fiskus.de.dsfinvk.tse;
}
