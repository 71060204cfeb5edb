package net.selsania.korona.pos.next

import kotlin.reflect.KClass

/**
 * For enums that have a fallback unknown value, as opposed to plain enums that have a guarantee that only known values
 * actually exist.
 *
 * For a known enum value, use [forValue] or [wrap]. For a name that may not match any enum value, use [fromName].
 */
class EnumWrapper<E : Enum<E>>(
    name: String,
    values: Array<E>,
    val kClass: KClass<E>
) {
    /**
     * The enum value matching the name, or null if no value has that name.
     */
    val knownValue: E? = values.firstOrNull { it.name == name }
    /**
     * Exactly one of knownValue and unknownValue is non-null, so the !! in toString never throws.
     */
    val unknownValue: String? = if (knownValue != null) null else name
    override fun toString(): String {
        return knownValue?.name ?: unknownValue!!
    }

    val isKnownValue: Boolean
        get() = knownValue != null


    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is EnumWrapper<*>) {
            if (other.kClass != kClass) return false
            // A known wrapper never equals an unknown one, even if both carry the same name.
            return if (other.isKnownValue) other.knownValue == knownValue else other.unknownValue == unknownValue
        } else {
            // A bare enum constant of the same class matches by name.
            if (other::class == kClass) return (other as Enum<*>).name == this.toString() else return false
        }
    }

    override fun hashCode(): Int {
        // Hashing the name keeps equal wrappers in one bucket.
        return toString().hashCode()
    }

    companion object {
        inline fun <reified E : Enum<E>> fromName(name: String): EnumWrapper<E> {
            return EnumWrapper<E>(name, enumValues<E>(), E::class)
        }

        inline fun <reified E : Enum<E>> forValue(value: E): EnumWrapper<E> {
            // Only the given value is searched, so the result is always known.
            return EnumWrapper<E>(value.name, arrayOf(value), E::class)
        }

        inline fun <reified E : Enum<E>> E.wrap(): EnumWrapper<E> {
            return EnumWrapper<E>(this.name, arrayOf(this), E::class)
        }

        /**
         * Unknown entries are dropped, so the result can be shorter.
         */
        fun <T : Enum<T>> List<EnumWrapper<T>>.knownValues(): List<T> {
            return mapNotNull { it.knownValue }
        }
    }
}
