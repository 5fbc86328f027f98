package weather.api.model.pollen;

/** The pollen groups a count covers. */
public enum PollenType {
    GRASS,
    TREE,
    WEED
}
