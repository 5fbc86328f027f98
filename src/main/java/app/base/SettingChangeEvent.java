package app.base;

/**
 * Posted on the event bus when a setting that the weather pages and the drawer show changed.
 */
public class SettingChangeEvent {
}
