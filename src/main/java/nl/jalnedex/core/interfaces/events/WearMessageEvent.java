package nl.jalnedex.core.interfaces.events;

/**
 * A text message between the phone and the wearable. SendToOtherDevices is false for messages
 * that came from the wearable, so they are not sent back.
 */
public class WearMessageEvent {
    public String Message;
    public boolean SendToOtherDevices;

    public WearMessageEvent(String message, boolean sendToOtherDevices) {
        Message = message;
        SendToOtherDevices = sendToOtherDevices;
    }
}
