/*
 * Supplies list rows for weather alerts from the list given to the constructor. getItem and
 * getCount read that list directly, so the ArrayAdapter's own item storage stays empty. Each row
 * shows the alert id as its title. The second line shows a time range formatted in the location's
 * time zone and the current locale, or title and description when neither time is set. The row
 * background depends on severity. Inflated rows are reused through a holder stored in the view's
 * tag.
 */
package app.weather.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.graphics.LocaleManager;
import app.util2.TimeFormat;
import mobi.meldalio.weather.R;
import weather.model.Alert;
import weather.model.Location2;

public class AlertAdapter extends ArrayAdapter<Alert> {

    private ArrayList<Alert> alerts;

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private AlertViewHolder holder;

    private Context context;
    private Location2 location;

    private class AlertViewHolder {
        TextView titleView;
        TextView timeView;
        LinearLayout background;
    }

    public AlertAdapter(Context context, Location2 location, ArrayList<Alert> alerts) {
        // Only the layout is passed up; the item count comes from the alerts list.
        super(context, R.layout.alert_item);
        this.alerts = alerts;
        this.context = context;
        this.location = location;

    }

    @Override
    public Alert getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alert_item, parent, false);
            holder = new AlertViewHolder();
            holder.titleView = convertView.findViewById(R.id.tvAlert);
            holder.timeView = convertView.findViewById(R.id.tvTime);
            holder.background = convertView.findViewById(R.id.viewBackground);
            convertView.setTag(holder);
        } else {
            holder = (AlertViewHolder) convertView.getTag();
        }

        Alert alert = getItem(position);
        String timeZone = location.resolveTimeZone();
        String startTime = null;
        String endTime = null;

        // A time counts as set only when it is greater than zero; zero or a negative value is
        // treated as absent.
        if ((alert.getStartTime() > 0) || alert.getEndTime() > 0) {
            if (alert.getStartTime() > 0) {
                startTime = TimeFormat.formatDateTime(alert.getStartTime(), timeZone, LocaleManager.getInstance().getLocale());
            }
            if (alert.getEndTime() > 0) {
                endTime = TimeFormat.formatDateTime(alert.getEndTime(), timeZone, LocaleManager.getInstance().getLocale());
            }

            // Both times set gives "start - end"; only a start gives the start alone; with no
            // start, the end alone is shown.
            if (!TextUtils.isEmpty(startTime)) {
                if (!TextUtils.isEmpty(endTime)) {
                    startTime += " - " + endTime;
                }
            } else {
                startTime = endTime;
            }
            holder.timeView.setText(startTime);

        } else {
            // With neither time set, the time line shows the alert's title and description
            // instead.
            holder.timeView.setText(alert.getTitle() + " - " + alert.getDescription());
        }

        if (alert.getSeverity() == Alert.Severity.ADVISORY) {
            holder.background.setBackgroundResource(R.drawable.background_alert_advisory);
        } else {
            holder.background.setBackgroundResource(R.drawable.background_alert);
        }

        // The title view shows the alert id, not the alert's title.
        holder.titleView.setText(alert.getAlertId());
        return convertView;
    }
}
