package indicator;

/**
 * RenderConfig.getVisibilityMode falls back to Off when no mode is set.
 */
public enum VisibilityMode {
    On,
    Off,
    Auto,
}
