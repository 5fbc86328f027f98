/*
 * Static entry point that forwards compose, composeWith and cache unchanged to ObservableCore and
 * createEmpty to OpsBase, adding no logic of its own, so any change in behavior belongs in those
 * classes.
 */
package app.rx;

import app.function.BiTransform;
import app.function.Transform;
import app.stream.Observable;

public final class ObservableHelper extends OpsBase {
    public static Observable compose(Transform transformer, Observable observable) {
        return ObservableCore.compose(transformer, observable);
    }

    public static Observable composeWith(BiTransform transformer, Object u, Observable observable) {
        return ObservableCore.composeWith(transformer, u, observable);
    }

    public static Object createEmpty() {
        return OpsBase.createEmpty();
    }

    public static Observable cache(Observable observable) {
        return ObservableCore.cache(observable);
    }
}
