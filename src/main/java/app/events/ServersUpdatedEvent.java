package app.events;

/**
 * Posted on the EventBus when the list of saved servers changed, so views that show it refresh.
 */
public class ServersUpdatedEvent {
}
