/*
 * Shows a single-choice list of reciter names with the stored reciter preselected. Picking one
 * saves its index, stops playback and closes the dialog.
 */
package com.cymefen.warsh.display;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Preferences;

public class ReciterPickerDialog extends AlertDialog.Builder implements OnClickListener {

    private SurahActivity mActivity;
    
    private ReciterPickerDialog(SurahActivity ctx) {
        super(ctx);
        mActivity = ctx;
    }
    
    public static AlertDialog createInstance(SurahActivity ctx) {
        ReciterPickerDialog dialog = new ReciterPickerDialog(ctx);

        String[] reciterNames = ctx.getReciterNames();
        int selection = Preferences.getReciter(ctx);
        dialog.setTitle(R.string.title_dialog_reciter);
        // The list position is stored as the reciter value and later used in the audio path, so
        // the order of the names must match those indices.
        dialog.setSingleChoiceItems(reciterNames, selection, dialog);

        return dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Preferences.setReciter(mActivity, which);
        mActivity.getPlayerHandler().stop();
        dialog.cancel();
    }
}
