/*
 * Checks that mapping an ExcludeOrNone also maps its excluded elements, so mapped values stay
 * excluded, while an empty one still selects nothing.
 */
package net.selsania.korona.pos.calculations.core

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SelectionSetTest {

    @Test
    fun `mapping an exclude-or-none keeps the mapped elements excluded and the empty set selecting none`() {
        val mapped = SelectionSet.ExcludeOrNone(1, 2).map { "n$it" }

        assertFalse(mapped.contains("n1"))
        assertTrue(mapped.contains("n3"))
        assertFalse(SelectionSet.ExcludeOrNone<Int>().map { "n$it" }.contains("n3"))
    }
}
