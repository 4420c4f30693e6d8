/*
 * Event carrying a push target URL, posted on the EventBus.
 */
package com.sohu.kuaizhan.wrapper.push.event;

public class SendPushUrlEvent {
  public final String url;

  public SendPushUrlEvent(String url) {
    this.url = url;
  }
}
