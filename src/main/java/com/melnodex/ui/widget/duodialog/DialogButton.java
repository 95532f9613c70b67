package com.melnodex.ui.widget.duodialog;

import android.view.View;

/**
 * A DuoDialog button: its text and what a click does (null = only close).
 */
public class DialogButton {
    final String text;
    final View.OnClickListener listener;

    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
