/*
 * Fixed set of six causes an AuthResponseFailed can carry.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

enum class AuthResponseFailedCause {
    NOT_FOUND,
    NOT_ACTIVE,
    COUPLING_FAILED,
    ALREADY_COUPLED,
    WRONG_POS_TYPE,
    COUPLING_RATE_LIMIT,
}
