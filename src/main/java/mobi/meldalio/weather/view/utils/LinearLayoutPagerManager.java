/*
 * Sizes each RecyclerView child so that a fixed number of them fill the visible length of the
 * layout axis, while the wrap-content measuring comes from WrapLinearLayoutManager. Every
 * layout-params path the manager offers passes through applyItemSize, so children get the computed
 * size whatever params they arrive with.
 */
package mobi.meldalio.weather.view.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutPagerManager extends WrapLinearLayoutManager {
    public LinearLayoutPagerManager(int itemsPerPage) {
        super();
        this.itemsPerPage = itemsPerPage;
    }

    private int itemsPerPage;

    // Size of one item so that itemsPerPage items fill the width or height, depending on the orientation.
    private int computeItemSize() {
        // Example: horizontal, width 1080 and itemsPerPage 3 give 360; width 1000 gives 333.33,
        // which rounds to 333.
        return Math.round((getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / (float) itemsPerPage);
    }

    private RecyclerView.LayoutParams applyItemSize(RecyclerView.LayoutParams params) {
        final int size = computeItemSize();
        if (getOrientation() == HORIZONTAL) {
            params.width = size;
        } else {
            params.height = size;
        }
        return params;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyItemSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyItemSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == computeItemSize();
    }
}
