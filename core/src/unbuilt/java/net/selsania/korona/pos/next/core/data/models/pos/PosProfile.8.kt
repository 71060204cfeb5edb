/*
 * Declares a serializable profile model that can also be turned into another PosProfile type,
 * together with the serializer that rebuilds it from any kotlinx.serialization decoder.
 * Deserializing reads up to fifty elements, numbered 0 to 49 by the descriptor, into one local per
 * element. As it goes, it records in two Int bitmasks which of those indices actually arrived. It
 * handles both decoder modes: a sequential mode where every element is read once in index order,
 * and an indexed loop where the decoder names indices in any order until it reports it is done.
 * Serializers for the set, list and some other element types come from a lazily built array in the
 * companion, addressed by element index. At the end the masks and all fifty values go to a
 * constructor that takes the masks first.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * The serialization plugin pairs this annotation with the `$serializer` object below, so the
 * element indices read there must follow the class's serial layout as described by its descriptor.
 */
@Serializable
public class PosProfile : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {
    /**
     * The companion holds state shared by every deserialize call, so it is built once rather than
     * per decoded object.
     */
    public companion object {
        /**
         * Entries are addressed by element index. Only entries 11, 17 to 26, 34, 35 and 44 are
         * read in this code. Each Lazy builds its serializer on the first `.value`. Because the
         * array is typed KSerializer<Any?>, every read site casts the decoded result back to the
         * local's type.
         */
        private val `$childSerializers`: Array<Lazy<KSerializer<Any?>>>
    }

    /**
     * DeprecationLevel.HIDDEN makes this object unresolvable from Kotlin source, so Kotlin code
     * cannot name it directly even though it remains in the compiled class.
     */
    @Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.HIDDEN)
    public object `$serializer` : GeneratedSerializer<PosProfile> {
        /**
         * Every index from 0 to 49 passed to the decode calls, and every bit set for it, must line
         * up with this descriptor's element order. If they drift apart, values land in the wrong
         * locals or the decoder rejects the index.
         */
        override val descriptor: SerialDescriptor

        /**
         * Fills one local per element, and marks a presence bit for each, inside a single
         * decodeStructure block. It then builds the object from those values. The result depends
         * only on what the decoder yields; nothing is read from existing instances.
         */
        override fun deserialize(decoder: Decoder): PosProfile {
            // Element 0 is the only primitive, so it starts at false. Every other local starts at
            // null. An element that is absent and one explicitly decoded as null therefore leave
            // the same value, and only the mask bits tell them apart.
            var local0: Boolean = false
            var local1: Boolean? = null
            var local2: Boolean? = null
            var local3: TimePeriod? = null
            var local4: Boolean? = null
            var local5: Boolean? = null
            var local6: TimePeriod? = null
            var local7: Boolean? = null
            var local8: Boolean? = null
            var local9: Boolean? = null
            var local10: Boolean? = null
            // Star projection is used because the set's element type is fixed by the serializer
            // taken from the lazy array, not by this declaration; the same holds for element 34.
            var local11: Set<*>? = null
            var local12: Boolean? = null
            var local13: Boolean? = null
            var local14: Boolean? = null
            var local15: Boolean? = null
            var local16: Boolean? = null
            // Elements 17 to 26 are all lists. Each list element is decoded by its own entry in
            // the lazy array, so swapping two of those entries would put the wrong element type in
            // a list.
            var local17: List<*>? = null
            var local18: List<*>? = null
            var local19: List<*>? = null
            var local20: List<*>? = null
            var local21: List<*>? = null
            var local22: List<*>? = null
            var local23: List<*>? = null
            var local24: List<*>? = null
            var local25: List<*>? = null
            var local26: List<*>? = null
            var local27: Boolean? = null
            var local28: Int? = null
            var local29: Boolean? = null
            var local30: Boolean? = null
            var local31: TimePeriod? = null
            var local32: Int? = null
            var local33: Boolean? = null
            var local34: Set<*>? = null
            // The PosTheme serializer is taken from the lazy array at index 35 rather than named
            // directly.
            var local35: PosTheme? = null
            var local36: ModelReference? = null
            var local37: ModelReference? = null
            var local38: Boolean? = null
            var local39: Boolean? = null
            var local40: Boolean? = null
            var local41: Boolean? = null
            var local42: TimePeriod? = null
            var local43: ModelReference? = null
            // Element 44's serializer also comes from the lazy array, at index 44, and its result
            // is cast to this type.
            var local44: UnknownNumberAction? = null
            var local45: ModelReference? = null
            var local46: Boolean? = null
            // The UUID element is decoded as non-null but held in a nullable local, so it can
            // start as null before anything is read.
            var local47: UUID? = null
            // each bit marks an element that was present in the input
            var bitMask0: Int = 0
            // The second mask covers elements 32 to 49 at bit index minus 32. For example, element
            // 35 sets bit 3, which is 0x8, and element 49 sets bit 17, which is 0x20000. The first
            // mask covers elements 0 to 31 at their own bit positions.
            var bitMask1: Int = 0
            // Elements 48 and 49 are read with decodeStringElement, which never returns null. They
            // stay null only if their index never arrives.
            var local48: String? = null
            var local49: String? = null
            // Taking the array once keeps every lazy lookup below on the same companion instance
            // and avoids repeating the property access per element.
            val lazys = PosProfile.`$childSerializers`
            // decodeStructure opens a composite decoder for this descriptor, runs the block on it
            // and then ends the structure. All element reads must therefore happen inside this
            // block.
            decoder.decodeStructure(descriptor) {
                // When the decoder reports sequential mode, it promises every element in index
                // order. The code then reads 0 through 49 straight through without asking for
                // indices, and never meets DECODE_DONE or an unknown index.
                if (decodeSequentially()) {
                    // Element 0 uses the primitive Boolean read, so it has no null case; the
                    // nullable elements instead go through decodeNullableSerializableElement with
                    // a serializer.
                    local0 = decodeBooleanElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x00000001
                    // The local's current value goes in as the previous value. In this branch each
                    // element is read exactly once, so that value is still the initial null.
                    local1 = decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), local1)
                    bitMask0 = bitMask0 or 0x00000002
                    local2 = decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), local2)
                    bitMask0 = bitMask0 or 0x00000004
                    local3 = decodeNullableSerializableElement(descriptor, 3, TimePeriod.serializer(), local3)
                    bitMask0 = bitMask0 or 0x00000008
                    local4 = decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), local4)
                    bitMask0 = bitMask0 or 0x00000010
                    local5 = decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), local5)
                    bitMask0 = bitMask0 or 0x00000020
                    local6 = decodeNullableSerializableElement(descriptor, 6, TimePeriod.serializer(), local6)
                    bitMask0 = bitMask0 or 0x00000040
                    local7 = decodeNullableSerializableElement(descriptor, 7, Boolean.serializer(), local7)
                    bitMask0 = bitMask0 or 0x00000080
                    local8 = decodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), local8)
                    bitMask0 = bitMask0 or 0x00000100
                    local9 = decodeNullableSerializableElement(descriptor, 9, Boolean.serializer(), local9)
                    bitMask0 = bitMask0 or 0x00000200
                    local10 = decodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), local10)
                    bitMask0 = bitMask0 or 0x00000400
                    // Although the local is nullable, the non-null element read is used here. The
                    // cast from Any? is what gives the result back its Set type.
                    local11 = decodeSerializableElement(descriptor, 11, lazys[11].value, local11) as Set<*>?
                    bitMask0 = bitMask0 or 0x00000800
                    local12 = decodeNullableSerializableElement(descriptor, 12, Boolean.serializer(), local12)
                    bitMask0 = bitMask0 or 0x00001000
                    local13 = decodeNullableSerializableElement(descriptor, 13, Boolean.serializer(), local13)
                    bitMask0 = bitMask0 or 0x00002000
                    local14 = decodeNullableSerializableElement(descriptor, 14, Boolean.serializer(), local14)
                    bitMask0 = bitMask0 or 0x00004000
                    local15 = decodeNullableSerializableElement(descriptor, 15, Boolean.serializer(), local15)
                    bitMask0 = bitMask0 or 0x00008000
                    local16 = decodeNullableSerializableElement(descriptor, 16, Boolean.serializer(), local16)
                    bitMask0 = bitMask0 or 0x00010000
                    // The list elements follow the same pattern as the set: a non-null read
                    // through the lazy array's serializer and then a cast.
                    local17 = decodeSerializableElement(descriptor, 17, lazys[17].value, local17) as List<*>?
                    bitMask0 = bitMask0 or 0x00020000
                    local18 = decodeSerializableElement(descriptor, 18, lazys[18].value, local18) as List<*>?
                    bitMask0 = bitMask0 or 0x00040000
                    local19 = decodeSerializableElement(descriptor, 19, lazys[19].value, local19) as List<*>?
                    bitMask0 = bitMask0 or 0x00080000
                    local20 = decodeSerializableElement(descriptor, 20, lazys[20].value, local20) as List<*>?
                    bitMask0 = bitMask0 or 0x00100000
                    local21 = decodeSerializableElement(descriptor, 21, lazys[21].value, local21) as List<*>?
                    bitMask0 = bitMask0 or 0x00200000
                    local22 = decodeSerializableElement(descriptor, 22, lazys[22].value, local22) as List<*>?
                    bitMask0 = bitMask0 or 0x00400000
                    local23 = decodeSerializableElement(descriptor, 23, lazys[23].value, local23) as List<*>?
                    bitMask0 = bitMask0 or 0x00800000
                    local24 = decodeSerializableElement(descriptor, 24, lazys[24].value, local24) as List<*>?
                    bitMask0 = bitMask0 or 0x01000000
                    local25 = decodeSerializableElement(descriptor, 25, lazys[25].value, local25) as List<*>?
                    bitMask0 = bitMask0 or 0x02000000
                    local26 = decodeSerializableElement(descriptor, 26, lazys[26].value, local26) as List<*>?
                    bitMask0 = bitMask0 or 0x04000000
                    local27 = decodeNullableSerializableElement(descriptor, 27, Boolean.serializer(), local27)
                    bitMask0 = bitMask0 or 0x08000000
                    // Element 28 is the first Int element; element 32 also uses Int.serializer().
                    local28 = decodeNullableSerializableElement(descriptor, 28, Int.serializer(), local28)
                    bitMask0 = bitMask0 or 0x10000000
                    local29 = decodeNullableSerializableElement(descriptor, 29, Boolean.serializer(), local29)
                    bitMask0 = bitMask0 or 0x20000000
                    local30 = decodeNullableSerializableElement(descriptor, 30, Boolean.serializer(), local30)
                    bitMask0 = bitMask0 or 0x40000000
                    local31 = decodeNullableSerializableElement(descriptor, 31, TimePeriod.serializer(), local31)
                    // The literal 0x80000000 equals 2147483648, which is above Int.MAX_VALUE, so
                    // Kotlin types it as Long. toInt() wraps it to -2147483648, which is the sign
                    // bit and marks element 31.
                    bitMask0 = bitMask0 or 0x80000000.toInt()
                    local32 = decodeNullableSerializableElement(descriptor, 32, Int.serializer(), local32)
                    // From element 32 onward the first mask is full, and bits restart at 0x1 in
                    // the second mask.
                    bitMask1 = bitMask1 or 0x00000001
                    local33 = decodeNullableSerializableElement(descriptor, 33, Boolean.serializer(), local33)
                    bitMask1 = bitMask1 or 0x00000002
                    // Element 34 is the second set and uses the non-null read with a cast, like
                    // element 11.
                    local34 = decodeSerializableElement(descriptor, 34, lazys[34].value, local34) as Set<*>?
                    bitMask1 = bitMask1 or 0x00000004
                    // Unlike the sets and lists, the nullable read is used here even though the
                    // serializer comes from the lazy array, so an explicit null is accepted.
                    local35 = decodeNullableSerializableElement(descriptor, 35, lazys[35].value, local35) as PosTheme?
                    bitMask1 = bitMask1 or 0x00000008
                    local36 = decodeNullableSerializableElement(descriptor, 36, ModelReference.serializer(), local36)
                    bitMask1 = bitMask1 or 0x00000010
                    local37 = decodeNullableSerializableElement(descriptor, 37, ModelReference.serializer(), local37)
                    bitMask1 = bitMask1 or 0x00000020
                    local38 = decodeNullableSerializableElement(descriptor, 38, Boolean.serializer(), local38)
                    bitMask1 = bitMask1 or 0x00000040
                    local39 = decodeNullableSerializableElement(descriptor, 39, Boolean.serializer(), local39)
                    bitMask1 = bitMask1 or 0x00000080
                    local40 = decodeNullableSerializableElement(descriptor, 40, Boolean.serializer(), local40)
                    bitMask1 = bitMask1 or 0x00000100
                    local41 = decodeNullableSerializableElement(descriptor, 41, Boolean.serializer(), local41)
                    bitMask1 = bitMask1 or 0x00000200
                    local42 = decodeNullableSerializableElement(descriptor, 42, TimePeriod.serializer(), local42)
                    bitMask1 = bitMask1 or 0x00000400
                    local43 = decodeNullableSerializableElement(descriptor, 43, ModelReference.serializer(), local43)
                    bitMask1 = bitMask1 or 0x00000800
                    // Element 44 combines a lazy-array serializer with a nullable read, as element
                    // 35 does.
                    local44 = decodeNullableSerializableElement(descriptor, 44, lazys[44].value, local44) as UnknownNumberAction?
                    bitMask1 = bitMask1 or 0x00001000
                    local45 = decodeNullableSerializableElement(descriptor, 45, ModelReference.serializer(), local45)
                    bitMask1 = bitMask1 or 0x00002000
                    local46 = decodeNullableSerializableElement(descriptor, 46, Boolean.serializer(), local46)
                    bitMask1 = bitMask1 or 0x00004000
                    // UUIDSerializer is passed directly rather than through the lazy array.
                    // Because the read is non-nullable, a null value for this element is not
                    // accepted.
                    local47 = decodeSerializableElement(descriptor, 47, UUIDSerializer, local47)
                    bitMask1 = bitMask1 or 0x00008000
                    // The two string elements close the layout; no further elements follow in
                    // either branch.
                    local48 = decodeStringElement(descriptor, 48)
                    bitMask1 = bitMask1 or 0x00010000
                    // After this last sequential read, every bit has been set. bitMask0 is -1,
                    // with all 32 bits, and bitMask1 is 0x3FFFF, with bits 0 to 17.
                    local49 = decodeStringElement(descriptor, 49)
                    bitMask1 = bitMask1 or 0x00020000
                } else {
                    // In this branch elements may come in any order and some may not come at all.
                    // Each pass asks the decoder which index comes next.
                    var index: Int
                    while (true) {
                        // decodeElementIndex returns the next element's index or DECODE_DONE. For
                        // example, if it yields 0, then 48, then DECODE_DONE, the loop ends with
                        // bitMask0 = 0x1 and bitMask1 = 0x10000, and every other local keeps its
                        // initial value.
                        index = decodeElementIndex(descriptor)
                        when (index) {
                            // Kotlin allows this unlabeled break inside when to leave the
                            // enclosing while loop.
                            CompositeDecoder.DECODE_DONE -> break
                            // If the same index arrives twice, the later read overwrites the
                            // local. Setting its bit again changes nothing.
                            0 -> {
                                local0 = decodeBooleanElement(descriptor, 0)
                                bitMask0 = bitMask0 or 0x00000001
                            }
                            1 -> {
                                local1 = decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), local1)
                                bitMask0 = bitMask0 or 0x00000002
                            }
                            2 -> {
                                local2 = decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), local2)
                                bitMask0 = bitMask0 or 0x00000004
                            }
                            3 -> {
                                local3 = decodeNullableSerializableElement(descriptor, 3, TimePeriod.serializer(), local3)
                                bitMask0 = bitMask0 or 0x00000008
                            }
                            4 -> {
                                local4 = decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), local4)
                                bitMask0 = bitMask0 or 0x00000010
                            }
                            5 -> {
                                local5 = decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), local5)
                                bitMask0 = bitMask0 or 0x00000020
                            }
                            6 -> {
                                local6 = decodeNullableSerializableElement(descriptor, 6, TimePeriod.serializer(), local6)
                                bitMask0 = bitMask0 or 0x00000040
                            }
                            7 -> {
                                local7 = decodeNullableSerializableElement(descriptor, 7, Boolean.serializer(), local7)
                                bitMask0 = bitMask0 or 0x00000080
                            }
                            8 -> {
                                local8 = decodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), local8)
                                bitMask0 = bitMask0 or 0x00000100
                            }
                            9 -> {
                                local9 = decodeNullableSerializableElement(descriptor, 9, Boolean.serializer(), local9)
                                bitMask0 = bitMask0 or 0x00000200
                            }
                            10 -> {
                                local10 = decodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), local10)
                                bitMask0 = bitMask0 or 0x00000400
                            }
                            11 -> {
                                // If index 11 repeats, the value from the earlier read is what
                                // goes in as the previous value. This is the one branch where that
                                // argument can be non-null.
                                local11 = decodeSerializableElement(descriptor, 11, lazys[11].value, local11) as Set<*>?
                                bitMask0 = bitMask0 or 0x00000800
                            }
                            12 -> {
                                local12 = decodeNullableSerializableElement(descriptor, 12, Boolean.serializer(), local12)
                                bitMask0 = bitMask0 or 0x00001000
                            }
                            13 -> {
                                local13 = decodeNullableSerializableElement(descriptor, 13, Boolean.serializer(), local13)
                                bitMask0 = bitMask0 or 0x00002000
                            }
                            14 -> {
                                local14 = decodeNullableSerializableElement(descriptor, 14, Boolean.serializer(), local14)
                                bitMask0 = bitMask0 or 0x00004000
                            }
                            15 -> {
                                local15 = decodeNullableSerializableElement(descriptor, 15, Boolean.serializer(), local15)
                                bitMask0 = bitMask0 or 0x00008000
                            }
                            16 -> {
                                local16 = decodeNullableSerializableElement(descriptor, 16, Boolean.serializer(), local16)
                                bitMask0 = bitMask0 or 0x00010000
                            }
                            17 -> {
                                local17 = decodeSerializableElement(descriptor, 17, lazys[17].value, local17) as List<*>?
                                bitMask0 = bitMask0 or 0x00020000
                            }
                            18 -> {
                                local18 = decodeSerializableElement(descriptor, 18, lazys[18].value, local18) as List<*>?
                                bitMask0 = bitMask0 or 0x00040000
                            }
                            19 -> {
                                local19 = decodeSerializableElement(descriptor, 19, lazys[19].value, local19) as List<*>?
                                bitMask0 = bitMask0 or 0x00080000
                            }
                            20 -> {
                                local20 = decodeSerializableElement(descriptor, 20, lazys[20].value, local20) as List<*>?
                                bitMask0 = bitMask0 or 0x00100000
                            }
                            21 -> {
                                local21 = decodeSerializableElement(descriptor, 21, lazys[21].value, local21) as List<*>?
                                bitMask0 = bitMask0 or 0x00200000
                            }
                            22 -> {
                                local22 = decodeSerializableElement(descriptor, 22, lazys[22].value, local22) as List<*>?
                                bitMask0 = bitMask0 or 0x00400000
                            }
                            23 -> {
                                local23 = decodeSerializableElement(descriptor, 23, lazys[23].value, local23) as List<*>?
                                bitMask0 = bitMask0 or 0x00800000
                            }
                            24 -> {
                                local24 = decodeSerializableElement(descriptor, 24, lazys[24].value, local24) as List<*>?
                                bitMask0 = bitMask0 or 0x01000000
                            }
                            25 -> {
                                local25 = decodeSerializableElement(descriptor, 25, lazys[25].value, local25) as List<*>?
                                bitMask0 = bitMask0 or 0x02000000
                            }
                            26 -> {
                                local26 = decodeSerializableElement(descriptor, 26, lazys[26].value, local26) as List<*>?
                                bitMask0 = bitMask0 or 0x04000000
                            }
                            27 -> {
                                local27 = decodeNullableSerializableElement(descriptor, 27, Boolean.serializer(), local27)
                                bitMask0 = bitMask0 or 0x08000000
                            }
                            28 -> {
                                local28 = decodeNullableSerializableElement(descriptor, 28, Int.serializer(), local28)
                                bitMask0 = bitMask0 or 0x10000000
                            }
                            29 -> {
                                local29 = decodeNullableSerializableElement(descriptor, 29, Boolean.serializer(), local29)
                                bitMask0 = bitMask0 or 0x20000000
                            }
                            30 -> {
                                local30 = decodeNullableSerializableElement(descriptor, 30, Boolean.serializer(), local30)
                                bitMask0 = bitMask0 or 0x40000000
                            }
                            31 -> {
                                local31 = decodeNullableSerializableElement(descriptor, 31, TimePeriod.serializer(), local31)
                                // The same sign-bit conversion as in the sequential branch applies
                                // here for element 31.
                                bitMask0 = bitMask0 or 0x80000000.toInt()
                            }
                            32 -> {
                                local32 = decodeNullableSerializableElement(descriptor, 32, Int.serializer(), local32)
                                // Elements from 32 onward again map to bitMask1 at index minus 32,
                                // matching the sequential branch bit for bit.
                                bitMask1 = bitMask1 or 0x00000001
                            }
                            33 -> {
                                local33 = decodeNullableSerializableElement(descriptor, 33, Boolean.serializer(), local33)
                                bitMask1 = bitMask1 or 0x00000002
                            }
                            34 -> {
                                local34 = decodeSerializableElement(descriptor, 34, lazys[34].value, local34) as Set<*>?
                                bitMask1 = bitMask1 or 0x00000004
                            }
                            35 -> {
                                // Both branches must use the same serializer source and cast for
                                // each index. If only one branch were changed, the same input
                                // would decode differently depending on the decoder's mode.
                                local35 = decodeNullableSerializableElement(descriptor, 35, lazys[35].value, local35) as PosTheme?
                                bitMask1 = bitMask1 or 0x00000008
                            }
                            36 -> {
                                local36 = decodeNullableSerializableElement(descriptor, 36, ModelReference.serializer(), local36)
                                bitMask1 = bitMask1 or 0x00000010
                            }
                            37 -> {
                                local37 = decodeNullableSerializableElement(descriptor, 37, ModelReference.serializer(), local37)
                                bitMask1 = bitMask1 or 0x00000020
                            }
                            38 -> {
                                local38 = decodeNullableSerializableElement(descriptor, 38, Boolean.serializer(), local38)
                                bitMask1 = bitMask1 or 0x00000040
                            }
                            39 -> {
                                local39 = decodeNullableSerializableElement(descriptor, 39, Boolean.serializer(), local39)
                                bitMask1 = bitMask1 or 0x00000080
                            }
                            40 -> {
                                local40 = decodeNullableSerializableElement(descriptor, 40, Boolean.serializer(), local40)
                                bitMask1 = bitMask1 or 0x00000100
                            }
                            41 -> {
                                local41 = decodeNullableSerializableElement(descriptor, 41, Boolean.serializer(), local41)
                                bitMask1 = bitMask1 or 0x00000200
                            }
                            42 -> {
                                local42 = decodeNullableSerializableElement(descriptor, 42, TimePeriod.serializer(), local42)
                                bitMask1 = bitMask1 or 0x00000400
                            }
                            43 -> {
                                local43 = decodeNullableSerializableElement(descriptor, 43, ModelReference.serializer(), local43)
                                bitMask1 = bitMask1 or 0x00000800
                            }
                            44 -> {
                                // Element 44 is cast to UnknownNumberAction here, matching the
                                // sequential branch.
                                local44 = decodeNullableSerializableElement(descriptor, 44, lazys[44].value, local44) as UnknownNumberAction?
                                bitMask1 = bitMask1 or 0x00001000
                            }
                            45 -> {
                                local45 = decodeNullableSerializableElement(descriptor, 45, ModelReference.serializer(), local45)
                                bitMask1 = bitMask1 or 0x00002000
                            }
                            46 -> {
                                local46 = decodeNullableSerializableElement(descriptor, 46, Boolean.serializer(), local46)
                                bitMask1 = bitMask1 or 0x00004000
                            }
                            47 -> {
                                // As in the sequential branch, the UUID element accepts no null
                                // value.
                                local47 = decodeSerializableElement(descriptor, 47, UUIDSerializer, local47)
                                bitMask1 = bitMask1 or 0x00008000
                            }
                            48 -> {
                                // decodeStringElement reads a non-null String, so a missing string
                                // element shows up only as a clear bit 0x10000 in bitMask1.
                                local48 = decodeStringElement(descriptor, 48)
                                bitMask1 = bitMask1 or 0x00010000
                            }
                            // Index 49 is the last element. Any other index reaches the else arm,
                            // which throws UnknownFieldException carrying that index and abandons
                            // the object being built.
                            49 -> {
                                local49 = decodeStringElement(descriptor, 49)
                                bitMask1 = bitMask1 or 0x00020000
                            }
                            else -> throw UnknownFieldException(index)
                        }
                    }
                }
            }
            // The masks come first, then the fifty values in index order, then a trailing null.
            // Reordering any argument would assign values to the wrong properties. Elements 47 to
            // 49 are decoded as non-null yet stay null when absent, and their bits 0x8000, 0x10000
            // and 0x20000 in bitMask1 are the only record of whether they arrived.
            return PosProfile(
                bitMask0, bitMask1,
                local0, local1, local2, local3, local4, local5,
                local6, local7, local8, local9, local10, local11,
                local12, local13, local14, local15, local16, local17,
                local18, local19, local20, local21, local22, local23,
                local24, local25, local26, local27, local28, local29,
                local30, local31, local32, local33, local34, local35,
                local36, local37, local38, local39, local40, local41,
                local42, local43, local44, local45, local46, local47,
                local48, local49, null
            )
        }
    }
}
