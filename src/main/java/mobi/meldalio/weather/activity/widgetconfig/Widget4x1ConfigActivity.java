/*
 * Supplies BaseWidgetConfigActivity with the background colour "#FF000000" and an opacity value of
 * 0.
 */
package mobi.meldalio.weather.activity.widgetconfig;

public class Widget4x1ConfigActivity extends BaseWidgetConfigActivity{

    @Override
    public String getBackgroundColor() {
        return "#FF000000";
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
