/*
 * Lets the user choose no repeat, repeat everything, or repeat a custom number of ayahs,
 * preselecting the option that matches the player's current loop settings. The radio group and the
 * clickable labels beside each radio keep the number field enabled only for the custom choice. OK
 * applies the choice to the player and mirrors it in the player handler's repeat flag. Cancelling
 * turns looping off entirely.
 */
package com.cymefen.warsh.display;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.media.AdvancedMediaPlayer;

public class RepeatPickerDialog extends AlertDialog.Builder {

    private RepeatPickerDialog(SurahActivity ctx) {
        super(ctx);
    }
    
    public static AlertDialog createInstance(final SurahActivity activity) {
        RepeatPickerDialog dialog = new RepeatPickerDialog(activity);
        
        final AdvancedMediaPlayer player = activity.getQuranPlayer();
        // While looping, a loop size of -1 means the whole surah repeats; any other value selects
        // the custom option.
        final int loopSize = player.getLoopSize();
        
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_repeat_picker, null);

        final RadioGroup group = view.findViewById(R.id.repeat_picker_options);
        final RadioButton disableRadioButton = group.findViewById(R.id.repeat_picker_disable_radio);
        final RadioButton allRadioButton = group.findViewById(R.id.repeat_picker_all_radio);
        final RadioButton customRadioButton = group.findViewById(R.id.repeat_picker_custom_radio);
        final EditText input = view.findViewById(R.id.repeat_picker_input);
        
        final View disableRadioText = view.findViewById(R.id.repeat_picker_disable_text);
        final View allRadioText = view.findViewById(R.id.repeat_picker_all_text);
        final View customRadioText = view.findViewById(R.id.repeat_picker_custom);
        
        // Set current selection
        disableRadioButton.setChecked(!player.isLooping());
        // The field starts disabled and is enabled only when the custom option is preselected, in
        // which case the current size appears as a hint rather than as text.
        input.setEnabled(false);
        if (player.isLooping()) {
            if (loopSize != -1) {
                customRadioButton.setChecked(true);
                input.setEnabled(true);
                input.setHint(String.valueOf(loopSize));
            } else {
                allRadioButton.setChecked(true);
            }
        }

        // Keeps the field's enabled state in step with the selection when a radio button itself is
        // tapped.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeat_picker_disable_radio:
                    case R.id.repeat_picker_all_radio:
                        input.setEnabled(false);
                        break;
                    case R.id.repeat_picker_custom_radio:
                        input.setEnabled(true);
                        break;
                }
            }
        });

        // Tapping a label checks its radio button; the custom label also refreshes the hint with
        // the loop size read when the dialog opened.
        View.OnClickListener radioTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.repeat_picker_disable_text:
                        disableRadioButton.setChecked(true);
                        input.setEnabled(false);
                        break;
                    case R.id.repeat_picker_all_text:
                        allRadioButton.setChecked(true);
                        input.setEnabled(false);
                        break;
                    case R.id.repeat_picker_custom:
                        customRadioButton.setChecked(true);
                        input.setEnabled(true);
                        input.setHint(String.valueOf(loopSize));
                        break;
                }
            }
        };
        
        disableRadioText.setOnClickListener(radioTextClickListener);
        allRadioText.setOnClickListener(radioTextClickListener);
        customRadioText.setOnClickListener(radioTextClickListener);

        dialog.setTitle(R.string.title_dialog_repeat);
        dialog.setView(view);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The group's checked id, not the last label tapped, decides what is applied.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.repeat_picker_disable_radio:
                        player.setLooping(false);
                        activity.getPlayerHandler().repeat(false);
                        break;
                    case R.id.repeat_picker_all_radio:
                        player.setLooping(true);
                        activity.getPlayerHandler().repeat(true);
                        break;
                    case R.id.repeat_picker_custom_radio:
                        String sLoopSize = input.getText().toString();
                        // Stays 0 when the field is empty or not all digits, so an empty entry
                        // loops with a size of 0.
                        int loopSize = 0;

                        if(sLoopSize.matches("\\d+")) {
                            // A number too long for an int is clamped below like any other.
                            loopSize = (int) Math.min(Double.parseDouble(sLoopSize), Integer.MAX_VALUE);
                            // Caps the count at the ayahs left after the current one; for example,
                            // with 7 verses and ayah 3 current, the maximum is 4.
                            int remainingAyahs = activity.getSurah().getNumberOfVerses()
                                                 - activity.getAyahNumber();

                            // The floor at 0 is applied before the remaining-ayah cap, so the cap
                            // wins when the two conflict.
                            if (loopSize < 0) loopSize = 0;
                            if (loopSize > remainingAyahs) loopSize = remainingAyahs;
                        }

                        // Unlike the other cases, the size is passed along with the looping flag.
                        player.setLooping(true, loopSize);
                        activity.getPlayerHandler().repeat(true);
                        break;
                }
            }
        });
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling counts as choosing no repeat rather than keeping the previous
                // setting.
                player.setLooping(false);
                activity.getPlayerHandler().repeat(false);
                dialog.dismiss();
            }
        });

        return dialog.show();
    }
}
