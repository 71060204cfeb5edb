package net.selsania.korona.update.enums

/** Bezeichnet den Status eines Serviceprogramms bzw. eines Startprogramms */
enum class ServiceProgramState {
    /**
     * INSTALL_PENDING means the program is neither ACTIVE nor INACTIVE yet.
     */
    ACTIVE,
    INACTIVE,
    INSTALL_PENDING
}
