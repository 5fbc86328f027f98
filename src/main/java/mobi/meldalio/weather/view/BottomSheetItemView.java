/*
 * A row view that reads a title and an icon from XML attributes, inflates its row layout as a
 * child, and once inflation finishes puts the text and image into that layout's views. The
 * attributes are read in the constructor, but they are applied only in onFinishInflate.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.meldalio.weather.R;

/**
 * A single bottom-sheet row whose icon and title come from its icon and title attributes.
 */
public class BottomSheetItemView extends FrameLayout {
    /**
     * Null when the title attribute is absent.
     */
    private String title;
    /**
     * Null when no icon attribute is given; the layout's own image then stays.
     */
    private Drawable icon;

    private ImageView iconView;
    private TextView titleView;

    public BottomSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetItemView);
        title = a.getString(R.styleable.BottomSheetItemView_title);
        icon = a.getDrawable(R.styleable.BottomSheetItemView_icon);
        a.recycle();

        // Inflating with attachToRoot false and then calling addView places the row inside this
        // frame, so the ids below can be found from this view.
        View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_item, this, false);
        addView(viewItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = findViewById(R.id.ivIcon);
        titleView = findViewById(R.id.tvTitle);
        // A missing title attribute passes null, which leaves the text empty.
        titleView.setText(title);

        // Only a supplied icon replaces the image.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }
}
