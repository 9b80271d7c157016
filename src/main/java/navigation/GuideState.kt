package navigation

// What a guide page asks of its guide: the guide type and the flag logged with each page event, and the end of a progress page.
interface GuideState {
    fun getGuideType(): Int

    fun getGuideFlag(): Boolean

    fun onProgressEnd() {}
}
