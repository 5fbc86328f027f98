/*
 * Converts an h_2 event into m_2 or n_2 form: an event already of the target type is returned as
 * is, otherwise its direction is mapped and its other fields are copied through the target's
 * builder chain.
 */
package events;

import o6.b_2;

import p6.h_2;
import p6.m_2;
import p6.n_2;

public final class EventConverter {

  public static m_2 toMessageEvent(h_2 event) {
    b_2.b(event, "event");
    if (event instanceof m_2) {
      return (m_2) event;
    } else {
      n_2 frameEvent = (n_2) event;
      // RECV maps to RECEIVED; every other value maps to SENT.
      return m_2.a(frameEvent.e() == n_2.b_2.RECV ? m_2.b_2.RECEIVED : m_2.b_2.SENT,
              frameEvent.d())
              .d(frameEvent.f())
              .b(frameEvent.b())
              .a();
    }
  }

  public static n_2 toFrameEvent(h_2 event) {
    b_2.b(event, "event");
    if (event instanceof n_2) {
      return (n_2) event;
    } else {
      m_2 messageEvent = (m_2) event;
      return n_2.a(messageEvent.d() == m_2.b_2.RECEIVED
              ? n_2.b_2.RECV : n_2.b_2.SENT, messageEvent.c())
              .d(messageEvent.e())
              .b(messageEvent.b())
              .a();
    }
  }
}
