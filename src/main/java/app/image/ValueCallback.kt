package app.image

interface ValueCallback<in E : Any?> {
    fun accept(value: E)
}
