package mobi.meldalio.weather.view.weather;

import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

/**
 * Assigns each bound field of PollenCountView from the inflated view by id.
 */
public class PollenCountView_ViewBinding extends BaseView_ViewBinding {

    private PollenCountView target;

    public PollenCountView_ViewBinding(PollenCountView target, View view) {
        super(target, view);
        // Kept so the bound fields can be reached after construction.
        this.target = target;

        // Each lookup uses findRequiredView, which throws when the id is missing, so every field
        // below is non-null once the constructor returns.
        target.mNoDataView = Utils.findRequiredView(view, R.id.noDataView, "field 'mNoDataView'");
        target.mViewRagweed = Utils.findRequiredView(view, R.id.viewRagweed, "field 'mViewRagweed'");
        target.mViewGrass = Utils.findRequiredView(view, R.id.viewGrass, "field 'mViewGrass'");
        target.mViewTree = Utils.findRequiredView(view, R.id.viewTree, "field 'mViewTree'");
        // findRequiredViewAsType also checks that the view is an ArcProgress, so the fields can be
        // used without a cast.
        target.mArcProgressGrass = Utils.findRequiredViewAsType(view, R.id.progressBarGrass, "field 'mArcProgressGrass'", ArcProgress.class);
        target.mArcProgressTree = Utils.findRequiredViewAsType(view, R.id.progressBarTree, "field 'mArcProgressTree'", ArcProgress.class);
        target.mArcProgressRagweed = Utils.findRequiredViewAsType(view, R.id.progressBarRagweed, "field 'mArcProgressRagweed'", ArcProgress.class);
        target.mViewPollen = Utils.findRequiredView(view, R.id.viewPollen, "field 'mViewPollen'");
    }
}
