package mobi.meldalio.weatherapi.model;

/**
 * The server payload an Alert may carry, read from its JSON by Alert.parseServerPayload. No caller
 * reads a field of it yet.
 */
public class AlertPayload {
}
