package com.ralnevel.personeros

import com.ralnevel.personeros.data.room.ActaRoomDatabase

/** Resets the app's process-wide singletons between Robolectric tests, which share one class loader. */
object TestSupport {
    fun resetDatabase() {
        val f = ActaRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (f.get(null) as ActaRoomDatabase?)?.close()
        f.set(null, null)
    }
}
