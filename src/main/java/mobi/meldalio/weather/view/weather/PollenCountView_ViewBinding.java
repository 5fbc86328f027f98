package mobi.meldalio.weather.view.weather;

import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;

import mobi.meldalio.weather.R;

import bindutils.ViewUtils;

/**
 * Assigns each bound field of PollenCountView from the inflated view by id.
 */
public class PollenCountView_ViewBinding extends BaseView_ViewBinding {

    private PollenCountView target;

    public PollenCountView_ViewBinding(PollenCountView target, View view) {
        super(target, view);
        // Kept so the bound fields can be reached after construction.
        this.target = target;

        // Each lookup uses requireView, which throws when the id is missing, so every field below
        // is non-null once the constructor returns.
        target.mNoDataView = ViewUtils.requireView(view, R.id.noDataView, "field 'mNoDataView'");
        target.mViewRagweed = ViewUtils.requireView(view, R.id.viewRagweed, "field 'mViewRagweed'");
        target.mViewGrass = ViewUtils.requireView(view, R.id.viewGrass, "field 'mViewGrass'");
        target.mViewTree = ViewUtils.requireView(view, R.id.viewTree, "field 'mViewTree'");
        // requireViewAsType also checks that the view is an ArcProgress, so the fields can be used
        // without a cast.
        target.mArcProgressGrass = ViewUtils.requireViewAsType(view, R.id.progressBarGrass, "field 'mArcProgressGrass'", ArcProgress.class);
        target.mArcProgressTree = ViewUtils.requireViewAsType(view, R.id.progressBarTree, "field 'mArcProgressTree'", ArcProgress.class);
        target.mArcProgressRagweed = ViewUtils.requireViewAsType(view, R.id.progressBarRagweed, "field 'mArcProgressRagweed'", ArcProgress.class);
        target.mViewPollen = ViewUtils.requireView(view, R.id.viewPollen, "field 'mViewPollen'");
    }
}
