/*
 * Lists every PackType through IconSetAdapter and records which pack was active when the screen
 * opened. When the screen closes, it compares that pack with the saved one and reloads the app
 * through SplashActivity if they differ.
 */
package mobi.meldalio.weather.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.alerts.AppSettings;
import app.common.PackType;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.IconSetAdapter;

/**
 * Icon pack screen: lists every pack with sample icons; a tap switches the app's pack.
 */
public class IconSetActivity extends BaseActivity {

    /**
     * Read in initViews before any tap can change the setting. onDestroy compares it by reference,
     * which works because PackType values are enum constants.
     */
    private PackType packAtOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.icon_set_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.icon_set;
    }

    @Override
    protected void initViews() {
        packAtOpen = AppSettings.getInstance().getIconPack();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new IconSetAdapter(this, new ArrayList<>(Arrays.asList(PackType.values()))));
    }

    /** The weather pages draw their icons once, so a new pack reloads the app when the screen closes. */
    @Override
    protected void onDestroy() {
        // isFinishing keeps a rotation or other recreation from reloading the app; only a real
        // close after a pack change does.
        if (isFinishing() && packAtOpen != AppSettings.getInstance().getIconPack()) {
            SplashActivity.reloadApp(this);
        }
        super.onDestroy();
    }
}
