package mobi.meldalio.weather.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.PackType;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.IconSetAdapter;

/**
 * Icon pack screen: lists every pack with sample icons; a tap switches the app's pack.
 */
public class IconSetActivity extends BaseActivity {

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
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new IconSetAdapter(this, new ArrayList<>(Arrays.asList(PackType.values()))));
    }
}
