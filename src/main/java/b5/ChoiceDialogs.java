/*
 * Two static builders of watch dialogs, neither keeping state between calls. show wraps a platform
 * AlertDialog. showSingleChoice inflates the preference-list layout, fills it through a
 * SingleChoiceAdapter and hosts it in a themed Dialog. It wraps the caller's listener so the
 * dialog closes before the choice is reported.
 */
package b5;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import callback.ItemClickListener;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.adapter.SingleChoiceAdapter;

/**
 * The watch's dialogs: a message with one button, and a full-screen single-choice list.
 */
public class ChoiceDialogs {

    public static void show(Context context, String title, String message, String button,
                            DialogInterface.OnClickListener listener) {
        // The positive button closes the AlertDialog on a tap even when the listener is null.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * Lists the items with the selected one checked; a tap closes the dialog and hands the
     * tapped position to the listener.
     */
    public static void showSingleChoice(Context context, String title, String[] items, int selected,
                                        final ItemClickListener listener) {
        // Inflated without a parent, since the Dialog becomes its host below.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_base_preference, null);
        TextView tvTitle = view.findViewById(R.id.tvScreenTitle);
        tvTitle.setText(title);
        // The title row is shown explicitly, whatever visibility the layout gives it.
        tvTitle.setVisibility(View.VISIBLE);
        WearableRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Uses the app theme without an action bar, so the list fills the screen.
        final Dialog dialog = new Dialog(context, R.style.AppThemeNoActionBar);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, selected);
        adapter.listener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Dismissal comes first, so the caller's handler runs with this dialog already
                // closing and can open another one.
                dialog.dismiss();
                listener.onItemClick(position);
            }
        };
        recyclerView.setAdapter(adapter);
        dialog.setContentView(view);
        dialog.show();
        // Focus moves to the list after show so it receives rotary and key input.
        recyclerView.requestFocus();
    }
}
