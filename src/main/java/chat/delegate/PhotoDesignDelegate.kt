package chat.delegate

// The photo-design tool (graph slot 20) is the delegate written under page/chat/delegate/list.
typealias PhotoDesignDelegate = open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list.PhotoDesignDelegateImpl
