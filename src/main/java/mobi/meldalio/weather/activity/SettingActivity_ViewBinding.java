/*
 * Binds a settings screen to its view by passing both to the parent binding and keeping the screen
 * as its target.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View view) {
        super(target, view);
        // Only the reference is stored here; this class looks up no views of its own.
        this.target = target;
    }
}
