package app.base;

/**
 * Posted on the event bus when the premium state, and with it the page's photos and ads, changed.
 */
public class PhotoChangedEvent {
}
