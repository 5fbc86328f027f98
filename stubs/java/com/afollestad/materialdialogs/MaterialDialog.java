/*
 * Stand-in for material-dialogs 0.9.x MaterialDialog and its Builder
 * (com.afollestad.material-dialogs:core). The served 0.9.6.0 needs the old support library, which
 * is not served, so this small version is built on android.app.AlertDialog. It keeps the parts of
 * the library's behaviour the app calls: title, content, custom view, single-choice list, text
 * input, three buttons with their callbacks, auto-dismiss, and the dismiss/cancel listeners.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MaterialDialog extends AlertDialog {

    protected final Builder builder;
    private EditText input;

    public MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;

        if (builder.title != null) {
            setTitle(styled(builder.title, builder.mediumFont, builder.titleColor));
        }
        if (builder.icon != null) {
            setIcon(builder.icon);
        }
        if (builder.content != null) {
            setMessage(styled(builder.content, builder.regularFont, 0));
        }

        if (builder.customView != null) {
            View view = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(view);
                view = scrollView;
            }
            setView(view);
        } else if (builder.items != null) {
            ListView listView = new ListView(builder.context);
            builder.adapter = new ItemAdapter();
            listView.setAdapter(builder.adapter);
            if (builder.listCallbackSingleChoice != null) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (builder.selectedIndex >= 0) {
                    listView.setItemChecked(builder.selectedIndex, true);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(view, position);
                }
            });
            setView(listView);
        } else if (builder.inputCallback != null) {
            input = new EditText(builder.context);
            if (builder.inputType != -1) {
                input.setInputType(builder.inputType);
            }
            input.setHint(builder.inputHint);
            if (builder.inputPrefill != null) {
                input.setText(builder.inputPrefill);
                input.setSelection(input.length());
            }
            setView(input);
        }

        // The buttons get their own click handling in onCreate, so no listener is set here.
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, (DialogInterface.OnClickListener) null);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        }

        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog dismisses after every button press; the library leaves that to autoDismiss
        // and cancels on the negative button, so the buttons are handled here instead.
        setupButton(BUTTON_POSITIVE, DialogAction.POSITIVE, builder.positiveColor);
        setupButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL, null);
        setupButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE, null);
    }

    private void setupButton(int which, final DialogAction action, ColorStateList color) {
        Button button = getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(v, action);
            }
        });
        if (color != null) {
            button.setTextColor(color);
        }
        if (builder.mediumFont != null) {
            button.setTypeface(builder.mediumFont);
        }
    }

    private void onActionClick(View v, DialogAction action) {
        switch (action) {
            case POSITIVE:
                if (builder.onPositiveCallback != null) {
                    builder.onPositiveCallback.onClick(this, action);
                }
                sendSingleChoiceCallback(v);
                if (builder.inputCallback != null && input != null) {
                    builder.inputCallback.onInput(this, input.getText());
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
                break;
            case NEUTRAL:
                if (builder.onNeutralCallback != null) {
                    builder.onNeutralCallback.onClick(this, action);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
                break;
            case NEGATIVE:
                if (builder.onNegativeCallback != null) {
                    builder.onNegativeCallback.onClick(this, action);
                }
                if (builder.autoDismiss) {
                    cancel();
                }
                break;
        }
        if (builder.onAnyCallback != null) {
            builder.onAnyCallback.onClick(this, action);
        }
    }

    private void onItemSelected(View view, int position) {
        if (builder.listCallbackSingleChoice == null) {
            if (builder.autoDismiss) {
                dismiss();
            }
            return;
        }
        if (builder.autoDismiss && builder.positiveText == null) {
            // No button to confirm the choice: the tap picks it and closes the dialog.
            dismiss();
            builder.selectedIndex = position;
            sendSingleChoiceCallback(view);
        } else {
            builder.selectedIndex = position;
        }
    }

    private boolean sendSingleChoiceCallback(View v) {
        if (builder.listCallbackSingleChoice == null) {
            return false;
        }
        CharSequence text = null;
        if (builder.items != null && builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.size()) {
            text = builder.items.get(builder.selectedIndex);
        }
        return builder.listCallbackSingleChoice.onSelection(this, v, builder.selectedIndex, text);
    }

    public final Builder getBuilder() {
        return builder;
    }

    private static CharSequence styled(CharSequence text, Typeface typeface, int color) {
        if (typeface == null && color == 0) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        if (typeface != null) {
            s.setSpan(new TypefaceSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != 0) {
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** The list rows, read from builder.items each time, so a changed list shows after notifyDataSetChanged. */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return builder.items != null ? builder.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int layout = builder.listCallbackSingleChoice != null
                        ? android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
                convertView = LayoutInflater.from(builder.context).inflate(layout, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(builder.items.get(position));
            if (builder.regularFont != null) {
                text.setTypeface(builder.regularFont);
            }
            return convertView;
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        /** Return true to let the choice be checked. */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {

        protected final Context context;
        protected CharSequence title;
        protected int titleColor;
        protected Drawable icon;
        protected Typeface mediumFont;
        protected Typeface regularFont;
        protected CharSequence content;
        public ArrayList<CharSequence> items;
        public BaseAdapter adapter;
        protected int selectedIndex = -1;
        protected CharSequence positiveText;
        protected CharSequence neutralText;
        protected CharSequence negativeText;
        protected ColorStateList positiveColor;
        protected View customView;
        protected boolean wrapInScrollView;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected SingleButtonCallback onAnyCallback;
        protected ListCallbackSingleChoice listCallbackSingleChoice;
        protected InputCallback inputCallback;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected int inputType = -1;
        protected boolean autoDismiss = true;
        protected boolean cancelable = true;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** medium is used for the title and buttons, regular for the content and list rows. */
        public Builder typeface(Typeface medium, Typeface regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = new ArrayList<>();
            if (items != null) {
                Collections.addAll(this.items, items);
            }
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.listCallbackSingleChoice = callback;
            return this;
        }

        public Builder positiveText(int res) {
            return positiveText(context.getText(res));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder negativeText(int res) {
            return negativeText(context.getText(res));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = DialogUtils.getActionTextStateList(context, color);
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            // Nothing is checked in this stub. With a custom view set, the constructor shows it
            // and drops any items or input, while content still appears as the message. The
            // library's Builder throws IllegalStateException when customView is combined with
            // content, items or input.
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            this.onAnyCallback = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /** When true (the default) a button press or a confirming list tap closes the dialog. */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
