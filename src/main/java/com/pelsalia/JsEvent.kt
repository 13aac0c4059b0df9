/*
 * Events sent to the app's JavaScript: each subclass fixes its event name and builds its own
 * payload, a one-entry map for tokens and whatever map was set for notifications.
 */
package com.pelsalia

/** An event that the app's JavaScript listens for: its name and what it carries. */
abstract class JsEvent {
  abstract val eventName: String
  abstract val eventParams: Any?
}

/** The messaging token, which JavaScript gets as {token}. */
open class TokenEvent(val token: String) : JsEvent() {
  override val eventName = "ZeusFirebase.onNewToken"
  /**
   * A new map is built on every read, so each sent event gets its own copy.
   */
  override val eventParams: Any? get() = com.facebook.react.bridge.Arguments.createMap().apply { putString("token", token) }
}

/** A token that Firebase has just issued; delivered as a TokenEvent. */
class NewTokenEvent(token: String) : TokenEvent(token)

/** A push that opened the app, as its payload. */
class NotificationEvent(val id: Int, val foreground: Boolean) : JsEvent() {
  /**
   * Stays null until assigned; the event is then sent with no payload.
   */
  var data: com.facebook.react.bridge.WritableMap? = null
  override val eventName = "ZeusFirebase.onNotificationOpened"
  override val eventParams: Any? get() = data
}
