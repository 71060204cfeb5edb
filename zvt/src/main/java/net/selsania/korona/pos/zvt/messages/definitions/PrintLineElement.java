/*
 * Double dispatch for print line elements: each element calls the visitor method matching its own
 * kind.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

public interface PrintLineElement {

    void visit(Visitor visitor);

    interface Visitor {

        void visitPrintLineAttribute(PrintLineAttribute attribute);

        void visitPrintLineText(PrintLineText text);
    }
}
