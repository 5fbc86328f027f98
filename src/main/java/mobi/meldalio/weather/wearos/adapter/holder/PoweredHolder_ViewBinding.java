package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.PoweredView;

public class PoweredHolder_ViewBinding implements Unbinder {

    public PoweredHolder_ViewBinding(PoweredHolder target, View source) {
        target.mPoweredView = Utils.castView(Utils.findRequiredView(source, R.id.viewPowered, "field 'mPoweredView'"), R.id.viewPowered, "field 'mPoweredView'", PoweredView.class);
    }

}
