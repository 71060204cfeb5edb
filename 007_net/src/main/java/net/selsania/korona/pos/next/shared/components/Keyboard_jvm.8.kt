package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.MutableState
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadScope

// Fills the grid pad with the keyboard's key items, placing each key at its row and column
// and wiring it to the key handlers.
private fun gridKeys(
    keyByNativeKeyCode: (keyCode: UInt, shiftOn: Boolean) -> Key?,
    onKey: (KeyPress) -> Unit,
    upperCase: MutableState<Boolean>,
    gridPadScope: GridPadScope
) {
    // Each row spans columns 0 to 14. This key covers columns 0 and 1, so the next key starts at
    // column 2. Changing a span means shifting its neighbours so cells neither overlap nor leave
    // gaps.
    gridPadScope.item(0, 0, 1, 2) { keyItem18(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 2, 1, 1) { keyItem21(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 3, 1, 1) { keyItem24(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 4, 1, 1) { keyItem27(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 5, 1, 1) { keyItem30(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 6, 1, 1) { keyItem33(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 7, 1, 1) { keyItem36(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 8, 1, 1) { keyItem39(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 9, 1, 1) { keyItem42(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 10, 1, 1) { keyItem45(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 11, 1, 1) { keyItem48(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 12, 1, 1) { keyItem49(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 13, 1, 2) { keyItem52(keyByNativeKeyCode, onKey) }
    // This key spans three rows and two columns, filling rows 1 to 3 at columns 0 and 1. That is
    // why rows 2 and 3 begin at column 2. It receives only upperCase and no key handlers.
    gridPadScope.item(1, 0, 3, 2) { keyItem55(upperCase) }
    gridPadScope.item(1, 2, 1, 1) { keyItem56(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 3, 1, 1) { keyItem57(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 4, 1, 1) { keyItem58(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 5, 1, 1) { keyItem59(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 6, 1, 1) { keyItem60(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 7, 1, 1) { keyItem61(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 8, 1, 1) { keyItem62(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 9, 1, 1) { keyItem63(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 10, 1, 1) { keyItem64(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 11, 1, 1) { keyItem65(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 12, 1, 1) { keyItem66(upperCase, keyByNativeKeyCode, onKey) }
    // This key fills rows 1 to 3 at columns 13 and 14, so rows 2 and 3 end at column 12.
    gridPadScope.item(1, 13, 3, 2) { keyItem69(keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 2, 1, 1) { keyItem70(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 3, 1, 1) { keyItem71(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 4, 1, 1) { keyItem72(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 5, 1, 1) { keyItem73(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 6, 1, 1) { keyItem74(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 7, 1, 1) { keyItem75(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 8, 1, 1) { keyItem76(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 9, 1, 1) { keyItem77(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 10, 1, 1) { keyItem78(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 11, 1, 1) { keyItem79(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 12, 1, 1) { keyItem80(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 2, 1, 1) { keyItem81(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 3, 1, 1) { keyItem82(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 4, 1, 1) { keyItem83(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 5, 1, 1) { keyItem84(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 6, 1, 1) { keyItem85(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 7, 1, 1) { keyItem86(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 8, 1, 1) { keyItem87(upperCase, keyByNativeKeyCode, onKey) }
    // From here to the end of the row, keys are not passed upperCase, unlike the keys before them
    // in this row.
    gridPadScope.item(3, 9, 1, 1) { keyItem90(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 10, 1, 1) { keyItem93(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 11, 1, 1) { keyItem96(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 12, 1, 1) { keyItem99(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 0, 1, 1) { keyItem102(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 1, 1, 1) { keyItem105(keyByNativeKeyCode, onKey) }
    // This key spans 11 columns, from 2 to 12, so the next key starts at column 13.
    gridPadScope.item(4, 2, 1, 11) { keyItem108(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 13, 1, 1) { keyItem111(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 14, 1, 1) { keyItem114(keyByNativeKeyCode, onKey) }
}
