/*
 * Lazily builds one T from the first argument passed, and returns that same instance to every
 * later caller through double-checked locking.
 */
package ru.tordarix.lombard.logic

/**
 * Singleton holder
 */
open class SingletonHolder<out T : Any, in A : Any>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator : ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Later arguments are ignored, and dropping the creator releases whatever its
                // lambda captured.
                creator = null
                created
            }
        }
    }
}
