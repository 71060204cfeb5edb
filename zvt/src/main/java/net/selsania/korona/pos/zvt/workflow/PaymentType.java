/*
 * Maps each workflow payment type one-to-one onto its AuthorizationStatusbyte.PaymentType
 * counterpart, so the native value can be read from the constant through nativeCode().
 */
package net.selsania.korona.pos.zvt.workflow;

import net.selsania.korona.pos.zvt.messages.definitions.AuthorizationStatusbyte;

/**
 * Summarizes all ZVT supported PaymentTypes into a single Enum for clarity.
 */
public enum PaymentType {
    AUTO(AuthorizationStatusbyte.PaymentType.AUTO),
    ELV(AuthorizationStatusbyte.PaymentType.ELV),
    GELDKARTE(AuthorizationStatusbyte.PaymentType.GELDKARTE),
    ONLINE_WITHOUT_PIN(AuthorizationStatusbyte.PaymentType.ONLINE_WITHOUT_PIN),
    PIN(AuthorizationStatusbyte.PaymentType.PIN);

    private AuthorizationStatusbyte.PaymentType nativeCode;

    private PaymentType(final AuthorizationStatusbyte.PaymentType nativeCode) {
        this.nativeCode = nativeCode;
    }

    /**
     * Package-private, so only code in this package can read the native value.
     */
    AuthorizationStatusbyte.PaymentType nativeCode() {
        return nativeCode;
    }
}
