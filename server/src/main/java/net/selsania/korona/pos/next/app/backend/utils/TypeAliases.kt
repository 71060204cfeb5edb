package net.selsania.korona.pos.next.app.backend.utils
