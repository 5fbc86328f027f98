/*
 * Adds the place to BaseHolder's binding and tap handling; subclasses show an item of type T for
 * that place through bindData.
 */
package base;

import android.view.View;

import androidx.annotation.NonNull;

import weather.model.Location2;

/**
 * Holder of one section of the watch's weather list, drawn for the place it was made for.
 */
public abstract class BaseHolder2<T> extends BaseHolder<T> {

    public final Location2 place;

    public BaseHolder2(Location2 place, @NonNull View itemView) {
        super(itemView);
        this.place = place;
    }

    public abstract void bindData(T item);
}
