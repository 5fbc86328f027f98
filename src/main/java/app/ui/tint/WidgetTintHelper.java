/*
 * Builds ColorStateLists from a chosen color, the theme accent and the dialog library's disabled
 * color, and applies them to check boxes, radio buttons and edit texts. Each tint method builds
 * its list and passes it to the matching setter.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.util.DialogUtils;

public class WidgetTintHelper {

    /**
     * ColorStateList picks the first state set that matches, so order decides: disabled gives the
     * accent, enabled but neither pressed nor focused also gives the accent, and only the empty
     * catch-all set, reached while pressed or focused, gives the chosen color.
     */
    private static ColorStateList createTintList(Context context, int color) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // Disabled
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, // Not focused, not pressed
                        new int[]{} // default
                },
                new int[]{
                        DialogUtils.resolveColor(context, android.R.attr.colorAccent),
                        DialogUtils.resolveColor(context, android.R.attr.colorAccent),
                        color
                }
        );
    }

    /**
     * Enabled unchecked shows the accent and enabled checked shows the given color; both disabled
     * rows share the disabled color, so the checked state is not visible while disabled.
     */
    public static void tintCheckBox(CheckBox checkBox, int color) {
        int colorOff = DialogUtils.getDisabledColor(checkBox.getContext());
        setCheckBoxTint(
                checkBox,
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, // checked
                                new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, // disabled unchecked
                                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked} // disabled checked
                        },
                        new int[]{
                                DialogUtils.resolveColor(checkBox.getContext(), android.R.attr.colorAccent),
                                color,
                                colorOff,
                                colorOff
                        }
                ));
    }

    /**
     * Replaces the button drawable's tint for every state; setButtonTintList exists from API level
     * 21.
     */
    public static void setCheckBoxTint(CheckBox checkBox, ColorStateList tint) {
        checkBox.setButtonTintList(tint);
    }

    public static void setRadioButtonTint(RadioButton radioButton, ColorStateList tint) {
        radioButton.setButtonTintList(tint);
    }

    /**
     * The background tint comes from createTintList, so the background shows the given color only
     * while pressed or focused.
     */
    public static void tintEditText(EditText editText, int color) {
        editText.setBackgroundTintList(createTintList(editText.getContext(), color));
        applyEditTextTint(editText, color);
    }

    /**
     * Same four-state mapping as tintCheckBox, applied to the radio button's button drawable.
     */
    public static void tintRadioButton(RadioButton radioButton, int color) {
        int colorOff = DialogUtils.getDisabledColor(radioButton.getContext());
        setRadioButtonTint(
                radioButton,
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, // checked
                                new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, // disabled unchecked
                                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked} // disabled checked
                        },
                        new int[]{
                                DialogUtils.resolveColor(radioButton.getContext(), android.R.attr.colorAccent),
                                color,
                                colorOff,
                                colorOff
                        }
                ));
    }

    private static void applyEditTextTint(EditText editText, int color) {
    }
}
