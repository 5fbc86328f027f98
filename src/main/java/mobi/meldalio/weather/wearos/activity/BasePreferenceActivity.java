/*
 * Shows a list of preference items, built by the subclass, in a wearable recycler view under an
 * optional title. initViews creates the adapter, and every onResume rebuilds the list from
 * createPreferences, so values changed on another screen appear once this one is visible again.
 */
package mobi.meldalio.weather.wearos.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import butterknife.BindView;

import java.util.ArrayList;

import callback.ItemClickListener;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.adapter.PreferenceAdapter;
import z4.PreferenceItem;

public abstract class BasePreferenceActivity extends BaseActivity implements ItemClickListener {

  @BindView(R.id.recyclerView)
  WearableRecyclerView mWearableRecyclerView;
  @BindView(R.id.tvScreenTitle)
  TextView mTvScreenTitle;

  public PreferenceAdapter adapter;

  public abstract ArrayList<PreferenceItem> createPreferences();

  public abstract String getScreenTitle();

  /**
   * Left empty but not final, unlike the layout and view setup, so subclasses may load data here.
   */
  @Override
  public void loadData() {
  }

  @Override
  public final int getLayoutId() {
    return R.layout.activity_base_preference;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Relies on adapter having been created by initViews.
    refreshPreferences();
  }

  public final void refreshPreferences() {
    ArrayList<PreferenceItem> preferences = createPreferences();
    // The adapter's own list is cleared and refilled in place rather than replaced, then the whole
    // list is redrawn.
    adapter.items.clear();
    adapter.items.addAll(preferences);
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void initViews() {
    if (mTvScreenTitle != null && !TextUtils.isEmpty(getScreenTitle())) {
      mTvScreenTitle.setVisibility(View.VISIBLE);
      mTvScreenTitle.setText(getScreenTitle());
    }

    mWearableRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    adapter = new PreferenceAdapter(context, this);

    mWearableRecyclerView.setAdapter(adapter);
    mWearableRecyclerView.requestFocus();
    mWearableRecyclerView.setHasFixedSize(true);
  }
}
