/*
 * Callback that receives a MaterialDialog to act on.
 */
package app.ui.tint;

import com.afollestad.materialdialogs.MaterialDialog;

public interface TintCallback {

    void accept(MaterialDialog dialog);

}
