/*
 * Holds the wire strings shared by both sides of the bridge: method names for each direction,
 * payload field keys, and event and link keys. Changing any value here changes the protocol, so
 * the page script must use the same strings.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol

/** 协议线格式常量：Web↔Native 桥。 */
object ProtocolNames {
    /**
     * Kept apart from Protocol.VERSION; both are 1, but neither is derived from the other.
     */
    const val PROTO_VER = 1

    // Web → Native
    const val M_ON_READY = "onReady"
    const val M_ON_EVENT = "onEvent"
    const val M_ON_ERROR = "onError"

    // Native → Web
    const val M_INIT_CONVERSATION = "initConversation"
    const val M_APPEND_USER_MESSAGE = "appendUserMessage"
    const val M_RENDER_STREAM_DELTA = "renderStreamDelta"
    const val M_CANCEL_STREAM = "cancelStream"
    const val M_REMOVE_CARD = "removeCard"
    const val M_SHOW_LIMIT = "showLimit"
    const val M_SHOW_ERROR = "showError"
    const val M_APPLY_THEME = "applyTheme"
    const val M_APPLY_DIR = "applyDir"

    // payload 字段
    const val F_PROTO_VER = "protoVer"
    const val F_EVENT = "event"
    const val F_DATA = "data"
    const val F_MESSAGES = "messages"
    const val F_MESSAGE = "message"
    const val F_ID = "id"
    const val F_BLOCK_NAME = "blockName"
    const val F_CONTENT_DELTA = "contentDelta"
    const val F_RESET = "reset"
    const val F_IS_LAST = "isLast"
    const val F_CARD_ID = "cardId"
    const val F_CODE = "code"
    const val F_TOKEN = "token"
    const val F_DIR = "dir"

    // 事件 key
    const val E_RETRY = "retry"
    const val E_COPY = "copy"
    const val E_SHARE = "share"
    const val E_AGAIN = "again"
    const val E_FEEDBACK = "feedback"

    // 链接 key：升级
    const val LINK_UPGRADE = "upgrade"

    // 长按/图片：Web → Native 事件 key
    const val E_LONG_PRESS = "long_press"
    const val E_IMAGE_TAP = "image_tap"

    // 预制问题：Web → Native 事件 key
    const val E_PRESET_TAP = "preset_tap"
}
