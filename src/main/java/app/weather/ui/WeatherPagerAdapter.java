/*
 * Pages weather fragments, one per place in the PlaceManager singleton. Fragments are cached by
 * position through weak references, so a live instance is reused and one that has been
 * garbage-collected is rebuilt. Places flagged as unknown get the extended fragment type.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every page.
 * getCount consumes the places-changed flag, and reset clears the cache and reloads the places.
 */
package app.weather.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.alerts.PlaceManager;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import mobi.meldalio.weather.fragment.WeatherFragment;
import weather.model.Location2;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys are page positions. A collected fragment leaves an entry whose get() returns null.
     */
    protected Hashtable<Integer, WeakReference<WeatherFragment>> fragmentRefs;

    public WeatherPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        fragmentRefs = new Hashtable<>();
    }

    /**
     * Returns the page count; a pending place change is cleared and notifyDataSetChanged() is called first, so the
     * pager rebuilds once per change.
     */
    @Override
    public int getCount() {
        if (PlaceManager.getInstance().isPlacesChanged()) {
            PlaceManager.getInstance().setPlacesChanged(false);
            notifyDataSetChanged();
        }
        return PlaceManager.getInstance().getPlaces().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so each data change treats every page as removed and
        // builds it again through getItem.
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        WeatherFragment fragment = getExistingFragment(position);
        if (fragment != null) return fragment;

        // The position must be within the current places list.
        Location2 place = PlaceManager.getInstance().getPlaces().get(position);
        if (place.isPlaceUnknown()) {
            fragment = ExtendedWeatherFragment.newInstance(position, place);
        } else {
            fragment = WeatherFragment.newInstance(position, place);
        }

        // Replaces any earlier reference stored for the same position.
        fragmentRefs.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // getCount can itself call notifyDataSetChanged when the places flag is set. With a count
        // of 3, position 4 returns here, while position 3 goes on.
        if (position > getCount()) return;

        try {
            // Any exception while dropping the cache entry or removing the fragment, such as a
            // fragment with no manager, is ignored.
            fragmentRefs.remove(position);
            FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    public WeatherFragment getExistingFragment(int position) {
        WeatherFragment fragment = null;
        // Returns null when nothing is cached for the position or the fragment has been collected.
        if (fragmentRefs.size() > 0 && fragmentRefs.containsKey(position)) {
            WeakReference<WeatherFragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                fragment = ref.get();
            }
        }
        return fragment;
    }

    /**
     * Drops all cached fragments and reloads places, clearing the change flag so getCount() does not call
     * notifyDataSetChanged() a second time.
     */
    public void reset() {
        // The cache is cleared before the places reload, so getItem builds fresh fragments for the
        // new list.
        fragmentRefs.clear();
        PlaceManager.getInstance().reloadPlaces();
        PlaceManager.getInstance().setPlacesChanged(false);
        notifyDataSetChanged();
    }
}
