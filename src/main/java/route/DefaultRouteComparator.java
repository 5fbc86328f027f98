package route;

import app.util.Preconditions;

/**
 * Scores: -1 means the existing route cannot be reused; 0 means a match; positive values mean
 * extra steps are needed (1 direct, 2 via proxies, 3 tunnel, 4 more hops, 5 add a layer).
 */
public class DefaultRouteComparator implements RouteComparator {

    @Override
    public int compare(final Route planned, final Route existing) {
        Preconditions.notNull(planned, "Planned route");

        // A null or zero-hop existing route means no connection yet, so only the planned route is
        // scored.
        if (existing == null || existing.getHopCount() < 1) {
            // fresh route
            return scoreNewRoute(planned);
        }
        final int hops = planned.getHopCount();

        if (hops > 1) {
            // planned route is more than direct
            return scoreExtendedRoute(planned, existing);
        } else {
            // planned route is direct
            return isSameDirectRoute(planned, existing);
        }
    }

    /**
     * Compares two direct routes for equality.
     *
     * @param planned route just planned
     * @param existing route that existed before
     * @return score
     */
    protected int isSameDirectRoute(final Route planned, final Route existing) {

        // A direct plan never matches a proxied route.
        if (existing.getHopCount() > 1)
            return -1;

        if (!planned.getTargetHost().equals(existing.getTargetHost()))
            return -1;

        if (planned.isSecure() != existing.isSecure())
            return -1;

        // A null local address on the plan accepts any local address on the existing route.
        if ((planned.getLocalAddress() != null) &&
                (!planned.getLocalAddress().equals(existing.getLocalAddress())))
            return -1;

        return 0;
    }

    /**
     * Scores a planned route that does not yet exist.
     *
     * @param planned route to score
     * @return score
     */
    protected int scoreNewRoute(final Route planned) {
        return (planned.getHopCount() > 1) ? 2 : 1;
    }

    /**
     * Scores a direct or extended planned route when there is an existing route.
     *
     * @param planned route to score, more than 1 hop
     * @param existing route that existed before, at least 1 hop
     * @return score, non-positive if not possible
     */
    protected int scoreExtendedRoute(final Route planned, final Route existing) {

        // The plan has more than one hop, so a direct existing route cannot be extended to fit it.
        if (existing.getHopCount() <= 1)
            return -1;

        if (!planned.getTargetHost().equals(existing.getTargetHost()))
            return -1;

        final int hops = planned.getHopCount();
        final int existingHops = existing.getHopCount();
        if (hops < existingHops)
            return -1;

        // The loop stops before the last existing hop, which is the target and was checked above;
        // only the shared proxy chain must agree.
        for (int i = 0; i < existingHops - 1; i++) {
            if (!planned.getHopHost(i).equals(existing.getHopHost(i)))
                return -1;
        }

        // planned route is extending existing route
        if (hops > existingHops)
            return 4;
        // otherwise sizes are equal
        if (existing.isTunnelled() && !planned.isTunnelled())
            return -1;
        // otherwise existing is either not tunnelled,
        // or both are tunnelled to the same target

        if (existing.isLayered() && !planned.isLayered())
            return -1;
        // otherwise existing is either not layered,
        // or both are layered over the same chain of proxies

        if (planned.isTunnelled() && !existing.isTunnelled())
            return 3;
        // otherwise existing is tunnelled
        // or both are not tunnelled

        if (planned.isLayered() && !existing.isLayered()) {
            // planned route is extending the existing route by a layer
            return 5;
        }
        // otherwise existing is layered
        // or both are not layered

        // the secure flags must match
        if (planned.isSecure() != existing.isSecure())
            return -1;

        return 0;
    }
}
