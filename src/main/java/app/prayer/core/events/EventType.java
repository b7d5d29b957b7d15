package app.prayer.core.events;

/**
 * The events that the Bluetooth connection publishes on the app's event bus.
 */
public enum EventType {
    /**
     * Code may rely on these constant names through name() and valueOf(), so renaming one changes
     * those results.
     */
    ReceivedDataFromDevice,
    ReceivedConnectedToDevice,
    ReceivedDisconnectedTheDevice,
    DeviceConnectedByBlueTooth
}
