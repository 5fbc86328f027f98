/*
 * Shows three pollen readings (grass, tree and ragweed) as arc gauges in a section whose title
 * comes from a string resource. After inflation, a posted task sizes the three arcs from the
 * view's width and sets their fonts. loadPollenCount asks the pollen repository for data. Its
 * listener sets each arc's progress from the reading and picks the stroke color through
 * levelToColor.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import model.PollenCallback;
import model.PollenQuery;

import butterknife.BindView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import app.alerts.FontManager;

import pollen.PollenRepository;

import listener.PollenListener;

import mobi.meldalio.weatherapi.pollencount.model.PollenData;

import mobi.meldalio.weather.R;

public class PollenCountView extends BaseView {

    @BindView(R.id.noDataView)
    View mNoDataView;
    @BindView(R.id.viewRagweed)
    View mViewRagweed;
    @BindView(R.id.viewGrass)
    View mViewGrass;
    @BindView(R.id.viewTree)
    View mViewTree;
    /**
     * Filled by PollenCountView_ViewBinding, which throws if an id is missing. This code reads and
     * changes only the three ArcProgress fields.
     */
    @BindView(R.id.progressBarGrass)
    ArcProgress mArcProgressGrass;
    @BindView(R.id.progressBarTree)
    ArcProgress mArcProgressTree;
    @BindView(R.id.progressBarRagweed)
    ArcProgress mArcProgressRagweed;
    @BindView(R.id.viewPollen)
    View mViewPollen;

    public PollenCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Posting defers the sizing until after layout, when getWidth() returns the measured width
        // rather than 0.
        post(new Runnable() {
            @Override
            public void run() {
                // Example: with width 1080 and padding 16, radius is (1080 - 32) / 3 - 16, which
                // gives 349 - 16 = 333 after integer division.
                final int lrMargin = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
                // Three arcs share the row width, less the padding around and between them.
                int radius = (getWidth() - (2 * lrMargin)) / 3 - lrMargin;
                // Both typefaces are fetched once and shared by all three arcs.
                Typeface lightTypeface = FontManager.getInstance().getTypeface("thin");
                Typeface medTypeface = FontManager.getInstance().getTypeface("regular");

                // The cast requires each arc's parent to be a FrameLayout; any other parent makes
                // it throw ClassCastException. Width and height get the same value, so each gauge
                // is square.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mArcProgressGrass.getLayoutParams();
                layoutParams.width = radius;
                layoutParams.height = radius;
                mArcProgressGrass.setLayoutParams(layoutParams);
                mArcProgressGrass.setTypeFace(lightTypeface);
                mArcProgressGrass.setTypeFaceBottomText(medTypeface);

                layoutParams = (FrameLayout.LayoutParams) mArcProgressTree.getLayoutParams();
                layoutParams.width = radius;
                layoutParams.height = radius;
                mArcProgressTree.setLayoutParams(layoutParams);
                mArcProgressTree.setTypeFace(lightTypeface);
                mArcProgressTree.setTypeFaceBottomText(medTypeface);

                layoutParams = (FrameLayout.LayoutParams) mArcProgressRagweed.getLayoutParams();
                layoutParams.width = radius;
                layoutParams.height = radius;
                mArcProgressRagweed.setLayoutParams(layoutParams);
                mArcProgressRagweed.setTypeFace(lightTypeface);
                mArcProgressRagweed.setTypeFaceBottomText(medTypeface);
            }
        });

    }

    @Override
    public String getGroupTitle() {
        return getResources().getString(R.string.pollen_count);
    }

    /**
     * The repository is only called when the query is non-null and has a non-empty id; otherwise
     * the method returns without touching the views.
     */
    public void loadPollenCount(final PollenQuery query, final PollenCallback callback) {
        if (query != null && !TextUtils.isEmpty(query.getId())) {
            PollenRepository.getInstance().loadPollen(query, new PollenListener() {
                @Override
                public void onLoaded(PollenData pollenData) {
                    try {
                        // The arcs are made visible before the null check, so they show in both
                        // the data and no-data cases.
                        mArcProgressGrass.setVisibility(VISIBLE);
                        mArcProgressTree.setVisibility(VISIBLE);
                        mArcProgressRagweed.setVisibility(VISIBLE);

                        if (pollenData != null) {
                            double grass = pollenData.getGrassValue();
                            double tree = pollenData.getTreeValue();
                            double ragweed = pollenData.getRagweedValue();
                            // The int cast truncates the progress, but the color uses the
                            // unrounded value. For example, grass 2.7 draws progress 2 yet takes
                            // air_2, because 2.7 is above 2 and at most 3.
                            mArcProgressGrass.setProgress((int) grass);
                            mArcProgressGrass.setFinishedStrokeColor(ContextCompat.getColor(context, levelToColor(grass)));
                            mArcProgressTree.setProgress((int) tree);
                            mArcProgressTree.setFinishedStrokeColor(ContextCompat.getColor(context, levelToColor(tree)));
                            mArcProgressRagweed.setProgress((int) ragweed);
                            mArcProgressRagweed.setFinishedStrokeColor(ContextCompat.getColor(context, levelToColor(ragweed)));
                        } else {
                            // -1 marks a missing reading on all three arcs.
                            mArcProgressGrass.setProgress(-1.0F);
                            mArcProgressTree.setProgress(-1.0F);
                            mArcProgressRagweed.setProgress(-1.0F);
                        }
                    } catch (Exception e) {
                    }
                }

                // On error, the arcs keep whatever state they already had.
                @Override
                public void onError() {
                }
            });
        }
    }

    // Maps a pollen level to the color resource of its arc.
    public static int levelToColor(double level) {
        // Levels above 0 up to 4 take the color of the band they fall in; values above 4 and
        // negatives fall to R.color.air_4.
        int res = android.R.color.transparent;
        // The branches are tested in order, so a level takes the first band whose upper bound it
        // does not exceed. For example, 1.5 fails the band up to 1 and lands in air_1_1. An exact
        // 0 stays transparent.
        if (level == 0) {
            res = android.R.color.transparent;
        } else if (level > 0 && level <= 1) {
            res = R.color.air_1;
        } else if (level > 0 && level <= 2) {
            res = R.color.air_1_1;
        } else if (level > 0 && level <= 3) {
            res = R.color.air_2;
        } else if (level > 0 && level <= 4) {
            res = R.color.air_3;
        } else {
            res = R.color.air_4;
        }
        return res;
    }

}
