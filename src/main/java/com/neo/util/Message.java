/*
 * Shows a simple titled alert dialog whose buttons depend on which callbacks are passed; the
 * shorter overloads pass null for the callbacks they lack.
 */
package com.neo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Message {
    public static void show(Context context, String message) {
        show(context,message,null);
    }

    public static void show(Context context, String message,final Runnable onClick) {
        show(context,message,onClick,null);
    }
    /**
     * With onClick, Confirma runs it, Cancela runs onCancelClick or just closes, and the back key
     * also closes. Without onClick, a Confirma button that only closes is shown, the dialog cannot
     * be dismissed by the back key, and onCancelClick is ignored.
     */
    public static void show(Context context, String message,final Runnable onClick,final Runnable onCancelClick) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle("Mensagem");
        if (onClick != null) {
            dlgAlert.setPositiveButton("Confirma",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onClick.run();
                        }
                    });
            if (onCancelClick != null)
                dlgAlert.setNegativeButton("Cancela",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onCancelClick.run();
                            }
                        });
            else
                dlgAlert.setNegativeButton("Cancela",null);
            // The dialog is automatically dismissed when a dialog button is clicked.
            dlgAlert.setCancelable(true);
        }
        else {
            dlgAlert.setPositiveButton("Confirma",null);
            dlgAlert.setCancelable(false);
        }
        dlgAlert.create().show();
    }

}
