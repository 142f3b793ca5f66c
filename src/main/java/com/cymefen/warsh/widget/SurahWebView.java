/*
 * Shows one surah as HTML in a WebView whose default font size comes from a styleable attribute,
 * or else from the ayah_text_size dimension. JavaScript and DOM storage are on, caching is off,
 * and network images are blocked. Every constructor funnels into initialize, loadSurah hands over
 * the markup and marks the view loaded, and long presses are swallowed.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cymefen.warsh.R;

public class SurahWebView extends WebView implements View.OnLongClickListener {


    private boolean mLoaded;
    private float mDefaultFontSize;
    private WebSettings mWebSettings;

    public SurahWebView(Context context) {
        super(context);

        initialize(context, null);
    }

    public SurahWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public SurahWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    public SurahWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void initialize(Context context, AttributeSet attrs) {
        mLoaded = false;
        mWebSettings = getSettings();
        // The dimension is truncated to whole pixels and is used only as the fallback when
        // attribute 0 of the styleable is absent.
        mDefaultFontSize = (int) context.getResources().getDimension(R.dimen.ayah_text_size);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SurahWebView, 0, 0);

        mDefaultFontSize = typedArray.getDimension(0, mDefaultFontSize);

        typedArray.recycle();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Consume long presses so no text selection starts
        setOnLongClickListener(this);

        mWebSettings.setDefaultFontSize((int) mDefaultFontSize);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This blocks images fetched over the network, while local asset images still load
        // automatically.
        mWebSettings.setBlockNetworkImage(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setGeolocationEnabled(false);
        mWebSettings.setNeedInitialFocus(false);
        mWebSettings.setSaveFormData(false);
    }

    public void loadSurah(String surahData) {
        // The asset base URL lets relative links in the HTML resolve to files in the app's assets
        // folder. mLoaded is set as soon as the load is requested, not when the page finishes
        // rendering.
        loadDataWithBaseURL("file:///android_asset/", surahData, "text/html", "utf-8", null);

        mLoaded = true;
    }

    public float getDefaultFontSize() {
        // This returns the integer held by the settings, not mDefaultFontSize: after
        // setDefaultFontSize(14.6f) it returns 15.
        return mWebSettings.getDefaultFontSize();
    }

    public void setDefaultFontSize(float fontSize) {
        mDefaultFontSize = fontSize;
        mWebSettings.setDefaultFontSize(Math.round(mDefaultFontSize));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as consumed.
        return true;
    }
}
