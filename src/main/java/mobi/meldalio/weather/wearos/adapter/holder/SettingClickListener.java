/*
 * Click listener that opens the settings activity through the context it was built with, whichever
 * view was tapped.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import mobi.meldalio.weather.wearos.activity.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final Context context;

    public SettingClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}
