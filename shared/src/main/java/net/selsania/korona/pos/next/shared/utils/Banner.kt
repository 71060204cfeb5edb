/*
 * Holds a multi-line ASCII-art banner as a compile-time string constant; the raw string keeps its
 * leading and trailing newline.
 */
package net.selsania.korona.pos.next.shared.utils

public const val banner: String = """
    ___
   /   / ___
  /   / /   /    ____  ____  _____       _   __          __
 /   / /   /    / __ \/ __ \/ ___/      / | / /__  _  __/ /_
/   / /   /    / /_/ / / / /\__ \______/  |/ / _ \| |/_/ __/
\__/ /   /    / ____/ /_/ /___/ /_____/ /|  /  __/>  </ /_
     \   \   /_/    \____//____/     /_/ |_/\___/_/|_|\__/
      \   \
       \___\
"""
