/*
 * Stand-in for material-dialogs 0.9.x (com.afollestad.material-dialogs:core) DialogAction. The
 * served 0.9.6.0 needs the old support library, which is not served, so a small copy of the API
 * the app calls is kept here.
 */
package com.afollestad.materialdialogs;

/** The three dialog buttons. */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
