/*
 * Asks for an ayah number, showing the activity's current ayah as a hint, and on OK seeks the
 * player handler to it. getValue and setValue convert between the number shown and the internal
 * ayah index. They shift by one for At-Tawba, and in other surahs show the opening's short label
 * for index 0. Cancel only closes the dialog.
 */
package com.cymefen.warsh.display;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.resource.Surah;

public class SearchAyahDialog extends AlertDialog.Builder implements OnClickListener {

    private View parent;
    private EditText editText;
    private SurahActivity activity;

    private SearchAyahDialog(SurahActivity ctx) {
        super(ctx);

        LayoutInflater inflater = (LayoutInflater)
                ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activity = ctx;
        parent = inflater.inflate(R.layout.dialog_ayah_search, null);
        editText = parent.findViewById(R.id.input_ayah_search);

        // The builder configures itself in the constructor, so createInstance only has to show it.
        setView(parent);
        setCancelable(true);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(android.R.string.cancel, this);
        setTitle(R.string.title_dialog_ayah);
        setMessage(R.string.msg_ayah_select);
        
        // The current ayah is set as a hint, so the field starts empty; pressing OK without typing
        // yields -1 and leaves the position unchanged.
        setValue(ctx.getAyahNumber());
    }
    
    public int getValue() {
        
        String s = editText.getText().toString();
        // -1 marks an empty or unreadable field and is never shifted or used for seeking.
        int value;
        try {
            value = s.isEmpty() ? -1 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            value = -1;
        }
        
        // At-Tawba has no opening, so its displayed numbers are one above the internal ayah index.
        // For example, typing 5 seeks to 4.
        return value != -1 && activity.getSurahNumber() == Surah.AT_TAWBA ? value - 1 : value;
    }
    
    public void setValue(int value) {
        boolean isSurahTawbahException = activity.getSurahNumber() == Surah.AT_TAWBA;
        
        // Mirrors getValue's shift: internal 4 is shown as 5 for At-Tawba.
        String hint = String.valueOf(!isSurahTawbahException ? value : (value+1));
        
        // In other surahs, index 0 is the opening, so it is shown with a short label instead of 0.
        if (value == 0 && !isSurahTawbahException)
            hint = activity.getString(R.string.desc_ayah_opening_short);
        
        editText.setHint(hint);
    }

    public static AlertDialog createInstance(SurahActivity ctx) {
        SearchAyahDialog dialog = new SearchAyahDialog(ctx);

        return dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons share this listener, so the button id selects the action.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // Set ayah number
                int ayah = getValue();
                if (ayah != -1) activity.getPlayerHandler().seekToPosition(ayah);
                dialog.dismiss();
                break;
                
            case AlertDialog.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }
}
