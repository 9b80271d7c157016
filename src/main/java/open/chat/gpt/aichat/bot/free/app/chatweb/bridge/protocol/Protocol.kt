package open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol

/** 协议版本：Web↔Native 桥协议的契约版本。 */
object Protocol { const val VERSION = 1 }
