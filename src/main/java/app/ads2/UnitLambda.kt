/*
 * A no-argument function object that does nothing and returns Unit.
 */
package app.ads2

import kotlin.jvm.internal.Lambda

object UnitLambda : Lambda<Unit>(0), () -> Unit {
    override fun invoke(): Unit {
        return
    }
}
