/*
 * A panel of three moon views bound by id; after inflation onFinishInflate collects them in order
 * into moonViews so that other code can iterate over them.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import java.util.ArrayList;

import mobi.meldalio.weather.R;

public class MoonView extends BaseView {

    /**
     * Filled only in onFinishInflate, in the order moonView1, moonView2, moonView3; it stays empty
     * until then.
     */
    public final ArrayList<View> moonViews = new ArrayList<>();

    @BindView(R.id.moonView1)
    View mMoonView1;

    @BindView(R.id.moonView2)
    View mMoonView2;

    @BindView(R.id.moonView3)
    View mMoonView3;

    public MoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return getResources().getString(R.string.moon);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        moonViews.add(mMoonView1);
        moonViews.add(mMoonView2);
        moonViews.add(mMoonView3);
    }

    private int getMoonColor() {
        // Returns a color resource id, not a resolved color, so a caller must resolve it before
        // drawing.
        return R.color.moonColor;
    }
}
