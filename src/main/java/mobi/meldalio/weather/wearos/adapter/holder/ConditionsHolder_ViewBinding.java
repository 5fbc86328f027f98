package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.ConditionsView;

public class ConditionsHolder_ViewBinding implements Unbinder {

    public ConditionsHolder_ViewBinding(ConditionsHolder target, View source) {
        target.mConditionsView = Utils.castView(Utils.findRequiredView(source, R.id.viewConditions, "field 'mConditionsView'"), R.id.viewConditions, "field 'mConditionsView'", ConditionsView.class);
    }

}
