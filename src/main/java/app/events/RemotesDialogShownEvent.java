package app.events;

/**
 * Posted on the EventBus after the remotes selection dialog of the general settings was shown.
 */
public class RemotesDialogShownEvent {
}
