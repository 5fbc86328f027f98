/*
 * Holds the adapter, dialog and pack listener of one icon-set dialog, and updates them in a fixed
 * order when a row is tapped.
 */
package b5;

import android.app.Dialog;

import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.adapter.SingleChoiceIconAdapter;
import u4.IconPackChoiceListener;

/**
 * A tap in the icon-set dialog: checks the tapped row, closes the dialog and applies the pack.
 */
public class IconChoiceListener implements ItemClickListener {

    private final SingleChoiceIconAdapter adapter;
    private final IconPackChoiceListener choiceListener;
    private final Dialog dialog;

    public IconChoiceListener(SingleChoiceIconAdapter adapter, IconPackChoiceListener choiceListener, Dialog dialog) {
        this.adapter = adapter;
        this.choiceListener = choiceListener;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(int position) {
        // The check mark moves to the tapped row and the whole list redraws before the dialog
        // closes.
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
        dialog.dismiss();
        // The pack listener gets the same position last, after the dialog is gone.
        choiceListener.onItemClick(position);
    }
}
