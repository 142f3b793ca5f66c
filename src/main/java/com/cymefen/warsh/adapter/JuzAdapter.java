/*
 * Shows the juz list as rows of three: one juz header followed by that juz's two hizb rows, with
 * juz data and surah info fetched from the fragment when they are null. Each hizb row holds its
 * own nested RecyclerView with a HizbAdapter that lists the hizb's thoemoen entries. The overflow
 * button shows or hides that nested list, and each row's open state is kept in mExpanded by outer
 * position so rebinding can restore it. Tapping a hizb or thoemoen row starts SurahActivity at its
 * surah and ayah. The static thoemoen icons are loaded in the JuzAdapter constructor, so a
 * JuzAdapter must be built before any HizbAdapter binds a visible row.
 */
package com.cymefen.warsh.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.caverock.androidsvg.SVGImageView;
import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.app.Key;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.fragment.JuzFragment;
import com.cymefen.warsh.resource.Juz;
import com.cymefen.warsh.resource.Surah;
import com.cymefen.warsh.util.SVGtoDrawable;
import com.cymefen.warsh.widget.ScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Locale;

public class JuzAdapter extends AdvancedRecyclerViewAdapter {
    private static final int HIZB_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    /**
     * Static so the static nested HizbAdapter can read it. It holds seven icons, and HizbAdapter
     * picks one by row position, so indexes 0 to 6 have an icon.
     */
    private static ArrayList<Drawable> sThoemoenIcons;

    private JuzFragment mFragment;
    private ArrayList<Surah.Info> mQuranInfo;
    private ArrayList<Juz> mJuzList;
    /**
     * One flag per outer row, header rows included. Only the flags at hizb row positions are read.
     */
    private ArrayList<Boolean> mExpanded;

    private Drawable mHizbIcon;

    private Animation mRotationCounterClockwise;
    private Animation mRotationClockwise;

    public JuzAdapter(JuzFragment fragment, ArrayList<Surah.Info> quranInfo, ArrayList<Juz> juzList) {
        super((ViewPagerActivity) fragment.getActivity());
        mFragment = fragment;
        mQuranInfo = quranInfo;
        mJuzList = juzList;

        mExpanded = new ArrayList<>();
        // Sized once from getItemCount(), so it has mJuzList.size()*3 entries as the list stood at
        // construction. For example, 30 juz give 90 flags.
        for (int i=0; i<getItemCount(); i++)
            mExpanded.add(false);

        // One drawable is shared by the icon view of every hizb row holder.
        mHizbIcon = SVGtoDrawable.convert(mActivity, Var.THOEMOEN_DEFAULT_ICON_PATH);

        sThoemoenIcons = new ArrayList<>();
        // Icons 1 to 7 are formatted into the path pattern with Locale.US, which keeps the digits
        // in each path ASCII whatever the device locale is.
        for (int i=1; i<=7; i++) {
            String path = String.format(Locale.US, Var.THOEMOEN_ICON_PATH, i);
            sThoemoenIcons.add(SVGtoDrawable.convert(mActivity, path));
        }

        mRotationClockwise = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        // Fill-after keeps the button at the animation's end angle after the animation finishes,
        // so it stays turned while the row is open.
        mRotationClockwise.setFillAfter(true);

        mRotationCounterClockwise = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_counter);
        mRotationCounterClockwise.setFillAfter(true);
    }

    /**
     * Lists the thoemoen rows of one hizb. Hiding the list does not remove items: every row stays
     * in the adapter and is given zero height, so getItemCount() is always the list size.
     */
    public static class HizbAdapter extends AdvancedRecyclerViewAdapter {
        private ArrayList<Surah.Info> mQuranInfo;
        private ArrayList<Juz.Thoemoen> mList;

        /**
         * Starts false, so a new inner list takes no space until expand() is called.
         */
        private boolean mIsVisible;

        private class ThoemoenViewHolder extends RecyclerView.ViewHolder {
            private final View parent;

            private final SVGImageView thoemoenIconView;
            private final TextView thoemoenTitleView;
            private final TextView thoemoenInfoView;

            private final ColorStateList defaultColors;

            /**
             * The height from the inflated layout, restored whenever the row is made visible
             * again.
             */
            private final int height;
            private boolean nightMode;

            public ThoemoenViewHolder(View view) {
                super(view);

                parent = view;
                thoemoenIconView = view.findViewById(R.id.thoemoen_icon);
                thoemoenTitleView = view.findViewById(R.id.thoemoen_title);
                thoemoenInfoView = view.findViewById(R.id.thoemoen_info);

                height = view.getLayoutParams().height;
                nightMode = false;

                defaultColors = thoemoenTitleView.getTextColors();

                thoemoenIconView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            public void setIcon(Drawable icon) {
                thoemoenIconView.setImageDrawable(icon);
            }

            public void setTitle(String title) {
                thoemoenTitleView.setText(title);
            }

            public void setInfo(String info) {
                thoemoenInfoView.setText(info);
            }

            public void setVisibility(boolean isVisible) {
                // Setting the height to 0 hides the row while keeping its adapter slot. The new
                // height is applied in the next layout pass, which expand() and collapse() bring
                // about through notifyDataSetChanged().
                int h = isVisible ? height : 0;

                parent.getLayoutParams().height = h;
            }

            public void setNightMode(boolean isNightMode) {
                // Skips resource and colour work when the mode is unchanged. A new holder counts
                // as day mode, so binding it in day mode does nothing here.
                if (nightMode != isNightMode) {
                    nightMode = isNightMode;
                    if (isNightMode) {
                        parent.setBackgroundResource(R.drawable.list_selector_dark);
                        thoemoenTitleView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                        thoemoenInfoView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    }
                    else {
                        parent.setBackgroundResource(R.drawable.list_selector);
                        thoemoenTitleView.setTextColor(defaultColors);
                        thoemoenInfoView.setTextColor(defaultColors);
                    }
                }
            }

            public void setOnClickListener(View.OnClickListener listener) {
                parent.setOnClickListener(listener);
            }
        }


        public HizbAdapter(ViewPagerActivity activity,
                           ArrayList<Surah.Info> info,
                           ArrayList<Juz.Thoemoen> list) {
            super(activity);
            mQuranInfo = info;
            mList = list;

            mIsVisible = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_thoemoen, parent, false);
            return new ThoemoenViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThoemoenViewHolder vh = (ThoemoenViewHolder) holder;

            Locale locale = mActivity.getResources().getConfiguration().locale;

            vh.setVisibility(mIsVisible);
            // A hidden row gets only its zero height. Its text, icon and click listener are left
            // from any earlier bind.
            if (mIsVisible) {
                Juz.Thoemoen thoemoen = mList.get(position);
                final Surah.Info surah = mQuranInfo.get(thoemoen.getSurah());
                final int ayah = thoemoen.getAyah();

                // The shown number is position+2, so row 0 reads 2 and row 1 reads 3.
                String title = String.format(mActivity.getString(R.string.desc_main_thoemoen_title), position+2);
                // The ayah is stored zero-based and shown one-based. For example, stored ayah 4 is
                // shown as 5.
                String info = String.format(mActivity.getString(R.string.desc_main_juz_info), surah.getTitle(locale), ayah+1);

                // In Arabic mode the info text is replaced by the ayah preset followed by the
                // surah's Arabic title.
                if (mShowArabicTitle) {
                    info = String.format(mActivity.getString(R.string.desc_ayah_preset), ayah+1);
                    info += String.format(", %s", mShowArabicTitle ? surah.getArabicTitle() : surah.getTitle(locale));
                }

                vh.setIcon(sThoemoenIcons.get(position));
                vh.setTitle(title);
                vh.setInfo(info);
                vh.setNightMode(mNightMode);
                vh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(mActivity, SurahActivity.class);
                        i.putExtra(Key.SURAH, surah.getSurahNumber());
                        // For At-Tawba the stored ayah position is passed unchanged. For every
                        // other surah it is made one-based.
                        i.putExtra(Key.AYAH, surah.getSurahNumber() == Surah.AT_TAWBA ? ayah : ayah+1);
                        mActivity.startActivity(i);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives no rows.
            return mList != null ? mList.size() : 0;
        }

        /**
         * Notifies only when the state actually flips, so repeated expand() calls do not rebind.
         */
        public void expand() {
            if (!mIsVisible) {
                mIsVisible = true;
                notifyDataSetChanged();
            }
        }

        public void collapse() {
            if (mIsVisible) {
                mIsVisible = false;
                notifyDataSetChanged();
            }
        }

        /**
         * A hidden list is swapped silently. The new entries appear at the next expand(), which
         * notifies.
         */
        public void setThoemoens(ArrayList<Juz.Thoemoen> list) {
            mList = list;
            if (mIsVisible)
                notifyDataSetChanged();
        }

        public boolean isVisible() {
            return mIsVisible;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private TextView titleView;

        private final ColorStateList defaultColors;

        private boolean nightMode;

        public HeaderViewHolder(View view) {
            super(view);

            parent = view;
            titleView = view.findViewById(R.id.section_text);

            nightMode = false;
            defaultColors = titleView.getTextColors();
        }

        public void setText(String title) {
            titleView.setText(title);
        }

        /**
         * The header background and text colour change only on a real mode switch, the same guard
         * as the other holders use.
         */
        public void setNightMode(boolean isNightMode) {
            if (nightMode != isNightMode) {
                nightMode = isNightMode;
                if (nightMode) {
                    parent.setBackgroundResource(R.color.color_section_bg_dark);
                    titleView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                } else {
                    parent.setBackgroundResource(R.color.color_section_bg);
                    titleView.setTextColor(defaultColors);
                }
            }
        }
    }

    public class HizbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        private final View parent;
        private final SVGImageView hizbIcon;

        private final TextView juzHizbView;
        private final TextView juzTitleView;
        private final TextView juzInfoView;
        private final RecyclerView recyclerView;
        private final HizbAdapter adapter;

        private final ColorStateList defaultColors;
        private final ImageButton overflowButton;

        private int position;
        private boolean nightMode;

        private Juz.Hizb hizb;
        private Surah.Info surah;

        public HizbViewHolder(View view) {
            super(view);

            parent = view;
            hizbIcon = view.findViewById(R.id.hizb_icon);
            juzHizbView = view.findViewById(R.id.hizb_number);
            juzTitleView = view.findViewById(R.id.surah_title_view);
            juzInfoView = view.findViewById(R.id.hizb_info);
            overflowButton = view.findViewById(R.id.hizb_button);
            recyclerView = view.findViewById(R.id.recycler_view);
            // Each holder owns its own inner adapter. It starts empty and gets its list when the
            // row is expanded. Holders are created before the first bind, so the surah info is
            // fetched here too if it was null when the adapter was built.
            if (mQuranInfo == null) mQuranInfo = mFragment.getQuranInfo();
            adapter = new HizbAdapter(mActivity, mQuranInfo, new ArrayList<Juz.Thoemoen>());

            nightMode = false;
            defaultColors = juzTitleView.getTextColors();

            // The nested list scrolls with the outer list rather than on its own.
            recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(adapter);
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);

            // The row body and the overflow button share onClick(), which tells them apart by view
            // id.
            view.findViewById(R.id.hizb_layout).setOnClickListener(this);
            view.findViewById(R.id.hizb_button).setOnClickListener(this);
            // Touches on the button go through onTouch(), which turns a release into the click.
            view.findViewById(R.id.hizb_button).setOnTouchListener(this);

            hizbIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            hizbIcon.setImageDrawable(mHizbIcon);
        }

        /**
         * Also resolves the surah from mQuranInfo by the hizb's surah position. onClick() needs
         * this to have run at bind before the row body is tapped.
         */
        public void setHizb(Juz.Hizb hizb) {
            this.hizb = hizb;
            this.surah = mQuranInfo.get(hizb.getSurahPos());
        }

        public void setTitle(CharSequence title) {
            juzTitleView.setText(title);
        }

        public void setInfo(CharSequence info) {
            juzInfoView.setText(info);
        }

        public void setHizbNumber(CharSequence hizb) {
            juzHizbView.setText(hizb);
        }

        public void setShowArabicTitle(boolean showArabicTitle) {
            adapter.setShowArabicTitle(showArabicTitle);
        }

        /**
         * Passes the mode to the nested adapter as well, so its rows pick it up when they are next
         * bound.
         */
        public void setNightMode(boolean isNightMode) {
            if (nightMode != isNightMode) {
                nightMode = isNightMode;

                adapter.setNightMode(nightMode);

                if (nightMode) {
                    parent.setBackgroundResource(R.drawable.list_selector_dark);
                    juzTitleView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    juzInfoView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    juzHizbView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                } else {
                    parent.setBackgroundResource(R.drawable.list_selector);
                    juzTitleView.setTextColor(defaultColors);
                    juzInfoView.setTextColor(defaultColors);
                    juzHizbView.setTextColor(defaultColors);
                }
            }
        }

        public void showButton(boolean show) {
            // INVISIBLE keeps the button's space, so the row layout does not shift when it is
            // hidden.
            if (show)
                overflowButton.setVisibility(View.VISIBLE);
            else
                overflowButton.setVisibility(View.INVISIBLE);
        }

        public void setThoemoens(ArrayList<Juz.Thoemoen> list) {
            adapter.setThoemoens(list);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hizb_layout:
                    Intent i = new Intent(view.getContext(), SurahActivity.class);
                    i.putExtra(Key.SURAH, surah.getSurahNumber());
                    // The surah and ayah are mapped as for the thoemoen rows: the stored ayah for
                    // At-Tawba, the stored ayah plus one for any other surah.
                    i.putExtra(Key.AYAH, surah.getSurahNumber() == Surah.AT_TAWBA ? hizb.getAyahPos() : hizb.getAyahPos() + 1);
                    view.getContext().startActivity(i);
                    break;
                case R.id.hizb_button:
                    // The expanded state is stored in mExpanded at the adapter position rather than
                    // in the holder, so it survives recycling and onBindViewHolder can restore it.
                    // This relies on setPosition() having been called during bind.
                    boolean expanded = !mExpanded.get(position);
                    mExpanded.set(position, expanded);
                    if (expanded) {
                        // The hizb's thoemoen list reaches the nested adapter only on opening.
                        // expand() then notifies it.
                        setThoemoens(hizb.getThoemoens());
                        view.startAnimation(mRotationClockwise);
                        adapter.expand();
                    } else {
                        view.startAnimation(mRotationCounterClockwise);
                        adapter.collapse();
                    }
                    break;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The press and the release are handled here, and every event is consumed by returning
            // true. So the click comes only from performClick() on ACTION_UP.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While pressed, the button holds the angle that matches the row's current
                    // state, 180 if open and 0 if closed, and its background is tinted white.
                    view.setRotation(mExpanded.get(position) ? 180 : 0);
                    view.getBackground().setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
                    break;
                case MotionEvent.ACTION_UP:
                    // Clearing the rotation leaves the button's angle to the animation that
                    // onClick() starts through performClick().
                    view.setRotation(0);
                    view.getBackground().setColorFilter(null);
                    view.performClick();
                    break;
            }
            return true;
        }

        public HizbAdapter getAdapter() { return adapter; }
        public SVGImageView getIcon() { return hizbIcon; }
        public ImageButton getOverflowButton() { return overflowButton; }
        public View getParent() { return parent; }
        public RecyclerView getRecyclerView() { return recyclerView; }

        /**
         * Set during each bind, and read by onClick() and onTouch() to find the row's flag in
         * mExpanded.
         */
        public void setPosition(int position) { this.position = position; }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case HIZB_VIEW_TYPE:
                v = LayoutInflater.from(mActivity).inflate(R.layout.item_hizb, parent, false);
                holder = new HizbViewHolder(v);
                break;
            case HEADER_VIEW_TYPE:
                v = LayoutInflater.from(mActivity).inflate(R.layout.section, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            // Any unknown view type is treated as a hizb row.
            default:
                v = LayoutInflater.from(mActivity).inflate(R.layout.item_hizb, parent, false);
                holder = new HizbViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int hizbNumber, hizbIndex;
        Locale locale = mActivity.getResources().getConfiguration().locale;

        switch (getItemViewType(position)) {
            case HIZB_VIEW_TYPE:
                // Fetched lazily from the fragment when the adapter was built before the data was
                // ready.
                if (mQuranInfo == null) mQuranInfo = mFragment.getQuranInfo();
                if (mJuzList == null) mJuzList = mFragment.getJuzList();

                // Every juz takes three rows: a header followed by its two hizbs.
                hizbNumber = position-position/3;
                // For example, position 4 gives hizbNumber 3 and hizbIndex 2, which is juz 1, hizb
                // 0. Position 5 gives hizbNumber 4 and hizbIndex 3, which is juz 1, hizb 1.
                hizbIndex = hizbNumber-1;

                final HizbViewHolder vh = (HizbViewHolder) holder;
                final HizbAdapter adapter = vh.getAdapter();

                boolean expanded = mExpanded.get(position);
                // hizbIndex/2 picks the juz and hizbIndex%2 picks its first or second hizb. For
                // example, index 3 gives juz 1, hizb 1.
                Juz.Hizb hizb = mJuzList.get(hizbIndex/2).getHizb(hizbIndex%2);

                int surahPos = hizb.getSurahPos();
                int ayahPos = hizb.getAyahPos();

                Surah.Info s = mQuranInfo.get(surahPos);

                String title = mActivity.getString(R.string.desc_main_hizb_title);
                // The ayah is shown one-based.
                String info = String.format(mActivity.getString(R.string.desc_main_juz_info), s.getTitle(locale), ayahPos+1);

                if (mShowArabicTitle) {
                    info = String.format(mActivity.getString(R.string.desc_ayah_preset), ayahPos+1);
                    info += String.format(", %s", mShowArabicTitle ? s.getArabicTitle() : s.getTitle(locale));
                }

                vh.setTitle(title);
                vh.setInfo(info);
                vh.setHizb(hizb);
                // The shown number is one-based across all juz. Position 1 shows 1, position 2
                // shows 2 and position 4 shows 3.
                vh.setHizbNumber(String.format("%d", hizbNumber));
                // Only the Arabic-title flag is pushed to the nested adapter here. Night mode
                // reaches it through setNightMode() when the mode changes.
                vh.setShowArabicTitle(mShowArabicTitle);
                vh.setNightMode(mNightMode);
                vh.setPosition(position);
                // Each row is reset to collapsed first, so a recycled holder that was expanded for
                // another row does not carry over its state. Rows marked in mExpanded are then
                // re-expanded without animation.
                vh.getOverflowButton().clearAnimation();
                vh.getOverflowButton().setRotation(0);
                adapter.collapse();
                if (expanded) {
                    vh.setThoemoens(hizb.getThoemoens());
                    vh.getOverflowButton().setRotation(180);
                    adapter.expand();
                }
                break;
            case HEADER_VIEW_TYPE:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Headers sit at every third position, so position 3 gives juz 2.
                headerViewHolder.setText(String.format(mActivity.getString(R.string.desc_main_juz_title), position/3 + 1));
                headerViewHolder.setNightMode(mNightMode);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three rows per juz: one header and two hizbs.
        return mJuzList == null ? 0 : mJuzList.size()*3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 6 and so on are headers, and every other position is a hizb row.
        return position % 3 == 0 ? HEADER_VIEW_TYPE : HIZB_VIEW_TYPE;
    }
}
