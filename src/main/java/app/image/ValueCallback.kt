/*
 * A single-method interface for lambdas that receive one value, with E contravariant.
 */
package app.image

fun interface ValueCallback<in E : Any?> {
    fun accept(value: E)
}
