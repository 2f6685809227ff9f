package app.events;

/**
 * Posted on the EventBus after a setting that changes how screens look (theme, orientation,
 * fullscreen, remotes layout, tablet menu) was stored; the settings activities recreate on it.
 */
public class ConfigurationChangedEvent {
}
