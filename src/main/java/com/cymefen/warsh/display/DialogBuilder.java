/*
 * Builds and shows alert dialogs from string resource ids. Two shorter overloads fill in defaults
 * and delegate to the full version. showInitErrorDialog uses the one-button form to report an
 * initialization failure, and ends the process when the user confirms.
 */
package com.cymefen.warsh.display;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;

import androidx.appcompat.app.AlertDialog;

import com.cymefen.warsh.R;

public class DialogBuilder {

    /**
     * The positive button is always added. The negative button and the dismiss listener are added
     * only when their listeners are non-null, so a null negativeListener also causes
     * negativeButtonTextId to be ignored.
     */
    public static void showAlertDialog(Context context, int titleId, int messageId,
            OnClickListener positiveListener, int positiveButtonTextId,
            OnClickListener negativeListener, int negativeButtonTextId,
            OnDismissListener cancelListener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(titleId))
               .setMessage(context.getResources().getString(messageId))
               .setPositiveButton(positiveButtonTextId, positiveListener);
        
        if (negativeListener != null)
            builder.setNegativeButton(negativeButtonTextId, negativeListener);
        
        if(cancelListener != null)
            builder.setOnDismissListener(cancelListener);
        
        builder.show();
    }
    
    /**
     * Uses the platform's OK and No strings as button labels and passes no dismiss listener.
     */
    public static void showAlertDialog(Context context, int titleId, int messageId,
            OnClickListener positiveListener, OnClickListener negativeListener) {
            
            showAlertDialog(context, 
                    titleId, messageId, 
                    positiveListener, android.R.string.ok, 
                    negativeListener, android.R.string.no,
                    null);
    }
    
    /**
     * Passing a null negative listener produces a single-button dialog.
     */
    public static void showAlertDialog(Context context, int titleId, int messageId, 
            OnClickListener positiveListener) {
        
        showAlertDialog(context, titleId, messageId, positiveListener, null);
    }
    
    public static void showInitErrorDialog(Context context) {
        showAlertDialog(context, R.string.title_dialog_init_failure,
                R.string.msg_init_failure, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Exit code 0 ends the whole process, not just the dialog or the activity.
                        System.exit(0);
                    }
                });
    }
}
