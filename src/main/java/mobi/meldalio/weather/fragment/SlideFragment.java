/*
 * Side panel hosted by MainActivity that lists places in a RecyclerView under a toolbar, and
 * forwards menu actions, back navigation and drag-finish events to its host. initViews sets up the
 * toolbar menu, a photo-menu badge kept in PreferenceStore, and a background and list padding
 * taken from the theme. The adapter is created lazily by reloadList, and onResume rebuilds it when
 * AppSettings.ChangeTracker reports a changed data source. Later reloadList calls pause the
 * animations of the on-screen holders, and refreshVisibleHolders resumes them. Settings events
 * re-notify the adapter.
 */
package mobi.meldalio.weather.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.alerts.AppSettings;
import app.base.SettingChangeEvent;
import app.graphics.DeviceUtils;
import app.graphics.PreferenceStore;
import app.weather.ui.SlideCallback;
import app.weather.ui.SlideListener;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.adapter.SlideAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    @BindView(R.id.recycleView)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.slideFragment)
    View mViewSlideFragment;

    /**
     * Both fields stay null until the first reloadList call, and refreshAdapter and
     * refreshVisibleHolders do nothing while adapter is null. reloadList sets them together, so a
     * non-null adapter implies a non-null layoutManager.
     */
    private SlideAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The badge image (ivNoti) inside the menu item's action view is shown until the
     * "isCheckNotiIconPhoto" flag has been stored as true, and is hidden after that. The flag
     * defaults to false, so the badge shows when nothing has been stored yet.
     */
    private void updateNotiIcon(final MenuItem itemPhoto) {
        View viewMenu = itemPhoto.getActionView();
        ImageView ivNoti = viewMenu.findViewById(R.id.ivNoti);
        boolean isCheckNotiIconPhoto = PreferenceStore.getInstance().getBoolean("isCheckNotiIconPhoto", false);
        if (isCheckNotiIconPhoto) {
            ivNoti.setVisibility(View.GONE);
        } else {
            ivNoti.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_fragment;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void initViews(View view) {
        mToolbar.inflateMenu(R.menu.slide);
        final MenuItem itemPhoto = mToolbar.getMenu().findItem(R.id.action_photoManage);
        updateNotiIcon(itemPhoto);
        // Opening the photo screen from this view stores the flag before calling updateNotiIcon,
        // so the badge is hidden right after the first tap.
        View viewMenuPhoto = itemPhoto.getActionView().findViewById(R.id.viewMenuPhoto);
        viewMenuPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance().putBoolean("isCheckNotiIconPhoto", true);
                ((MainActivity) activity).openPhotoUser();
                updateNotiIcon(itemPhoto);
            }
        });

        Resources.Theme theme = getActivity().getTheme();
        // The three attributes are read by index in array order: 0 is the back icon, 1 the
        // background used with stock photos, and 2 the background used otherwise. An attribute the
        // theme does not define yields resource id 0.
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.iconMenuBack, R.attr.windowBackground, R.attr.slideMenuBackground});
        int iconMenuBack = a.getResourceId(0, 0);
        int slideFragmentBg = a.getResourceId(1, 0);
        int backgroundWhenNoPhoto = a.getResourceId(2, 0);
        a.recycle();

        mToolbar.setNavigationIcon(iconMenuBack);
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getDrawerLayout().closeDrawers();
            }
        });

        // With stock photos on, the list's top padding equals the action-bar height. Otherwise it
        // adds 4dp: for example, 56px plus 8.0 from dpToPixels gives 64px after the int cast.
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionBarSizeHome);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.slide_weather_item_padding);
        if (AppSettings.getInstance().isStockPhotosEnabled()) {
            mViewSlideFragment.setBackgroundResource(slideFragmentBg);

            mRecyclerView.setPadding(sidePadding, actionBarHeight, sidePadding, sidePadding);
        } else {
            mViewSlideFragment.setBackgroundResource(backgroundWhenNoPhoto);

            // Top padding gets an extra 4dp below the action bar
            int paddingTop = (int) (actionBarHeight + DeviceUtils.dpToPixels(activity, 4));
            mRecyclerView.setPadding(sidePadding, paddingTop, sidePadding, sidePadding);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * On the first call, or after onResume has nulled adapter, this builds the adapter, a vertical
     * LinearLayoutManager and an ItemTouchHelper driven by SlideCallback. On later calls it only
     * pauses the animation of each holder from the first to the last visible position.
     */
    public void reloadList(boolean smoothScroll) {
        if (adapter != null) {
            try {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Any exception is caught and ends the loop, so the remaining holders stay
                // unpaused. This includes a null holder for a position with no bound view, and the
                // -1 positions an empty list reports.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    SlideAdapter.SlideHolder holder = (SlideAdapter.SlideHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                    holder.pauseAnimation();
                }
            } catch (Exception e) {

            }
        } else {
            adapter = new SlideAdapter(activity);
            layoutManager = new LinearLayoutManager(activity);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(adapter);

            SlideCallback callback = new SlideCallback(adapter);
            new ItemTouchHelper(callback).attachToRecyclerView(mRecyclerView);

            // Only onClearView acts: when the adapter reports it, MainActivity reloads its current
            // place. onSwiped and onMove are left empty.
            adapter.setListener(new SlideListener() {
                @Override
                public void onSwiped(int position) {

                }

                @Override
                public void onClearView() {
                    ((MainActivity) activity).reloadCurrentPlace();
                }

                @Override
                public void onMove(int fromPosition, int toPosition) {

                }
            });
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every branch returns false, so the click is reported as not consumed, and unknown ids
        // fall through with no action. Each cast assumes the host is MainActivity and throws
        // ClassCastException otherwise.
        switch (item.getItemId()) {
            case R.id.action_add:
                ((MainActivity) activity).openSearchPlace();
                break;
            case R.id.action_setting:
                ((MainActivity) activity).openSettings();
                break;
            case R.id.action_photoManage:
                ((MainActivity) activity).openPhotoUser();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if data source changed - need to refresh sidebar
        if (AppSettings.ChangeTracker.isChangedSource()) {
            // The flag is cleared before rebuilding, so one change causes one rebuild. Nulling
            // adapter makes reloadList take its creation branch instead of only pausing
            // animations.
            AppSettings.ChangeTracker.setChangedSource(false);
            adapter = null;
            reloadList(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChangedEvent(SettingChangeEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, where adapter notifications must
        // run. Before the first reloadList this does nothing.
        refreshAdapter();
    }

    /**
     * Resumes the animation of the visible holders.
     */
    public void refreshVisibleHolders() {
        // Mirrors the pause loop in reloadList and catches exceptions the same way, so the first
        // failing position ends the loop.
        if (adapter != null) {
            try {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                for (int i = firstVisible; i <= lastVisible; i++) {
                    SlideAdapter.SlideHolder holder = (SlideAdapter.SlideHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                    holder.resumeAnimation();
                }
            } catch (Exception e) {

            }
        }
    }

}
