/*
 * Click callback for dialog buttons, taking the dialog and which button.
 */
package com.app.ui;

import android.content.DialogInterface;

public interface DialogClickListener {
    void onClick(DialogInterface dialog, int which);
}
