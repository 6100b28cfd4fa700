package ad.util.event;

/**
 * Ad events; the name is sent as the event.
 */
public enum AdEventType {
    /**
     * The name is what gets sent, so renaming a constant changes the event reported.
     */
    VIEW, CLICK, CLOSE, LOAD
}
