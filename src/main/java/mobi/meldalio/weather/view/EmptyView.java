/*
 * A vertical container that inflates its own icon, title, summary, two buttons and two link views,
 * and exposes setters for their text and click listeners. Texts come from string resources, except
 * one summary overload that takes a ready String. The screen also stores an EmptyViewType on it,
 * which the view itself never reads, so callers can tell later which situation it is showing.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.meldalio.weather.R;

/**
 * The message shown in place of content: an icon, a title, a summary, one or two buttons and two
 * links. The main button has the id R.id.btn, which click handlers check.
 */
public class EmptyView extends LinearLayout {

    public enum EmptyViewType {OTHERS, NO_NETWORK, FAILED_DETECT_LOCATION}

    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvSummary;
    private final Button btn;
    private final Button btn2;
    private final TextView tvLink;
    private final TextView tvLink2;
    /**
     * Starts as OTHERS and changes only through setEmptyViewType; it has no effect on what is
     * drawn.
     */
    private EmptyViewType emptyViewType = EmptyViewType.OTHERS;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated children become direct children of this view and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvSummary = findViewById(R.id.tvSummary);
        btn = findViewById(R.id.btn);
        btn2 = findViewById(R.id.btn2);
        tvLink = findViewById(R.id.tvLink);
        tvLink2 = findViewById(R.id.tvLink2);
    }

    public void setIcon(int drawableRes) {
        ivIcon.setImageResource(drawableRes);
    }

    public void setTitle(int stringRes) {
        tvTitle.setText(stringRes);
    }

    public void setSummary(int stringRes) {
        tvSummary.setText(stringRes);
    }

    /**
     * Takes text built at runtime, such as a message that includes details, where a resource id
     * cannot be used.
     */
    public void setSummary(String summary) {
        tvSummary.setText(summary);
    }

    public void setButtonText(int stringRes) {
        btn.setText(stringRes);
    }

    public void setButton2Text(int stringRes) {
        btn2.setText(stringRes);
    }

    /**
     * Returned so callers can change the second button beyond its text and listener, for example
     * hide it when only one action applies.
     */
    public Button getButton2() {
        return btn2;
    }

    public void setOnClickButtonListener(OnClickListener listener) {
        btn.setOnClickListener(listener);
    }

    public void setOnClickButton2Listener(OnClickListener listener) {
        btn2.setOnClickListener(listener);
    }

    public TextView getTvLink() {
        return tvLink;
    }

    public TextView getTvLink2() {
        return tvLink2;
    }

    public EmptyViewType getEmptyViewType() {
        return emptyViewType;
    }

    public void setEmptyViewType(EmptyViewType emptyViewType) {
        this.emptyViewType = emptyViewType;
    }
}
