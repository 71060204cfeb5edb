/*
 * Lets callers remove a stored row without knowing its table type.
 */
package net.selsania.korona.updater.shared.db.entities

interface ExposedDao {
    fun delete()
}
