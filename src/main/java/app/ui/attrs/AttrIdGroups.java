package app.ui.attrs;

import mobi.meldalio.weather.R;

/** The attribute sets of the app's own views, read with obtainStyledAttributes. */
public final class AttrIdGroups {

    /** 0 the aspect ratio, 1 whether it is applied, 2 the side that keeps its size. */
    public static final int[] aspectRatioAttrs = R.styleable.AspectRatioView;

    /** 0 the item's icon, 1 its title. */
    public static final int[] bottomSheetItemAttrs = R.styleable.BottomSheetItemView;

    private AttrIdGroups() {
    }
}
