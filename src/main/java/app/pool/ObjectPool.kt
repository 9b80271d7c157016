/*
 * Implements a fixed-size last-in-first-out pool behind the androidx Pools.Pool interface. release
 * pushes an instance into the next free slot and acquire pops the most recent one, with count as
 * the stack height. In modes other than 0, release first scans the filled slots and throws if the
 * same instance is already pooled. A full pool rejects a release by returning false, and an empty
 * pool returns null from acquire.
 */
package app.pool

import java.io.Serializable
import androidx.core.util.Pools.Pool

open class ObjectPool : Pool<Any> {

    // Mode 0 releases without the duplicate check; every other mode checks for duplicates
    @JvmField
    val mode: Int
    /**
     * In the sized constructor this is an array of maxPoolSize slots; slots at index count and
     * above hold null.
     */
    @JvmField
    val pool: Serializable
    /**
     * The number of pooled instances, which is also the index of the next free slot.
     */
    @JvmField
    var count: Int = 0

    constructor(maxPoolSize: Int, mode: Int) {
        this.mode = mode
        // Example: a maxPoolSize of 0 or less throws, while 3 gives three empty slots.
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.pool = arrayOfNulls<Any>(maxPoolSize)
    }

    constructor(count: Int, str: String) {
        mode = 2
        this.count = count
        this.pool = str
    }

    override fun release(instance: Any): Boolean {
        when (mode) {
            0 -> {
                if (count < (pool as Array<Any?>).size) {
                    (pool as Array<Any?>)[count] = instance
                    count++
                    return true
                }
                return false
            }
            else -> {
                val index = count
                val items = (pool as Array<Any?>)
                var isInPool = false

                // Uses an identity check (===), so an equal but distinct object can still be
                // pooled. The scan's cost grows with count.
                for (i in 0 until index) {
                    if (items[i] === instance) {
                        isInPool = true
                        break
                    }
                }

                if (isInPool) {
                    throw IllegalStateException("Already in the pool!")
                }
                if (count < (pool as Array<Any?>).size) {
                    (pool as Array<Any?>)[count] = instance
                    count++
                    return true
                }
                return false
            }
        }
    }

    override fun acquire(): Any? {
        var result: Any? = null

        when (mode) {
            0 -> {
                if (count > 0) {
                    // Clears the slot so the pool keeps no reference to an object it has handed
                    // out. Example: with count 2, slot 1 is returned and count becomes 1.
                    val index = count - 1
                    val instance = (pool as Array<Any?>)[index]
                    (pool as Array<Any?>)[index] = null
                    count--

                    result = instance
                }
                return result
            }
            else -> {
                var i = count
                if (i > 0) {
                    val instance = (pool as Array<Any?>)[i - 1]
                    (pool as Array<Any?>)[i - 1] = null
                    count--

                    result = instance
                }
                return result
            }
        }
    }
}
