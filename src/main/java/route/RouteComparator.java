/*
 * Scores a planned route against an existing one; negative means incompatible.
 */
package route;

public interface RouteComparator {
    int compare(Route planned, Route existing);
}
