/*
 * Finds Throwable.addSuppressed by reflection once, when the nested object is first accessed.
 * addSuppressed then forwards to that cached Method, or does nothing if none was found.
 */
package app.errors

import java.lang.reflect.Method

open class SuppressionHelper {
    object AddSuppressedMethod {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            var addSuppressed: Method? = null
            var hasGetSuppressed = false
            var i = 0

            var method: Method
            var parameterTypes: Array<Class<*>>
            while (i < methods.size) {
                method = methods[i]
                // Only the first addSuppressed that takes exactly one Throwable is kept, and any
                // later overload that matches is ignored.
                if (method.name == "addSuppressed") {
                    parameterTypes = method.parameterTypes
                    if (
                        addSuppressed == null
                        && parameterTypes.size == 1
                        && parameterTypes[0] == Throwable::class.java
                    ) {
                        addSuppressed = method
                    }
                } else if (method.name == "getSuppressed") {
                    hasGetSuppressed = true
                }
                ++i
            }

            addSuppressedMethod = addSuppressed
        }
    }

    /**
     * Adds exception as suppressed on cause. Errors thrown inside the target come back wrapped by
     * Method.invoke.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val addSuppressed = AddSuppressedMethod.addSuppressedMethod
        if (addSuppressed != null) {
            addSuppressed.invoke(cause, exception)
        }
    }
}
