/*
 * Shows a seekbar whose stops are the text size labels, starting at the stored size key. Each
 * progress change applies the matching size from the text_sizes array to the activity as a live
 * preview. OK stores the current progress as the new key, and any dismissal reapplies the stored
 * key. A change made without pressing OK is therefore reverted when the dialog closes.
 */
package com.cymefen.warsh.display;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AlertDialog;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.widget.SeekbarWithIntervals;

import java.util.Arrays;

public class TextSizePickerDialog extends AlertDialog.Builder implements
        OnSeekBarChangeListener, OnClickListener,OnDismissListener {

    private SeekbarWithIntervals mSeekBar;

    private SurahActivity mActivity;
    
    /**
     * Labels and sizes are parallel arrays indexed by seekbar progress, so they must have the same
     * length.
     */
    private String[] mIntervalLabels;
    private String[] mIntervals;
    
    private TextSizePickerDialog(SurahActivity ctx) {
        super(ctx);
        
        mActivity = ctx;
        mIntervalLabels = ctx.getResources().getStringArray(R.array.text_size_labels);
        mIntervals = ctx.getResources().getStringArray(R.array.text_sizes);
    }
    
    public static AlertDialog createInstance(SurahActivity activity) {
        TextSizePickerDialog dialog = new TextSizePickerDialog(activity);

        // Initialize content view
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_text_size_picker, null, false);

        // Look up the seekbar in the content view
        dialog.mSeekBar = view.findViewById(R.id.dialog_text_size_seekbar);
        
        // Set seekbar localized labels and initial location
        boolean isRtl = activity.getResources().getConfiguration().locale.getLanguage().equals("ar");
        
        dialog.mSeekBar.setIntervals(Arrays.asList(dialog.mIntervalLabels), isRtl);
        dialog.mSeekBar.setProgress(Preferences.getTextSizeKey(activity));
        dialog.mSeekBar.setOnSeekBarChangeListener(dialog);
    
        dialog.setTitle(R.string.desc_surah_text_size);
        dialog.setMessage(R.string.msg_adjust_text_size);
        dialog.setView(view);
        dialog.setPositiveButton(android.R.string.ok, dialog);
        dialog.setOnDismissListener(dialog);
        
        return dialog.show();
    }
    
    private void updateTextSize(int progress) {
        // Sizes are stored as strings and parsed as doubles; for example, a progress of 2 uses the
        // third entry of text_sizes.
        double newSize = Double.parseDouble(mIntervals[progress]);
        mActivity.updateFontSize(newSize);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateTextSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {/* Empty */}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {/* Empty */}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saving happens before dismissal, so onDismiss reapplies the newly stored key rather than
        // the old one.
        Preferences.setTextSizeKey(mActivity, mSeekBar.getProgress());
        dialog.dismiss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        int textSizeKey = Preferences.getTextSizeKey(mActivity);
        // A stored key outside the array is clamped to 0 or to the last index; for example, 9 with
        // five sizes becomes 4.
        if(textSizeKey < 0) textSizeKey = 0;
        updateTextSize(textSizeKey > mIntervals.length - 1 ? mIntervals.length - 1 : textSizeKey);
    }
}
