/*
 * Opens a chosen fragment in the main frame when a side-menu item is picked. The setters store
 * configuration and return this so calls can be chained, and build() then acts on it. Build
 * compares the fragment currently in R.id.mainFrameLayout with the requested one and with an
 * optional list of class names, replaces it only when neither matches, reports a new title through
 * the callback, and finally closes the sliding menu. Fragments are identified by Class.toString()
 * strings rather than by instance. Without an opening fragment, build() only closes the menu.
 */
package com.dorvanix.unicornradio.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class PhoneMenuHelper {

    private ImageButton mMosaicImageButton;
    private Fragment mOpeningFragment;
    /**
     * Compared case-insensitively with getClass().toString(), which has the form "class " plus the
     * fully qualified name, e.g. "class com.dorvanix.unicornradio.fragments.MosaicFragment"; plain
     * simple names never match.
     */
    private String[] mClassNamesToMatch;
    /**
     * Zero means no title was set, so no title update is sent.
     */
    private int mTitleId = 0;
    private FragmentManager fragmentManager;
    private OnMenuActionsFragments mOnMenuActionsFragments;
    private SlidingMenu mSlidingMenu;

    /**
     * The FragmentManager must host R.id.mainFrameLayout; the callback receives the title after a
     * fragment is opened.
     */
    public PhoneMenuHelper(FragmentManager fragmentManager, OnMenuActionsFragments mOnMenuActionsFragments) {
        this.fragmentManager = fragmentManager;
        this.mOnMenuActionsFragments = mOnMenuActionsFragments;
    }


    public interface OnMenuActionsFragments {

        public void updateTitle(String title);
    }


    public PhoneMenuHelper setMosaicImageButton(ImageButton mImageButton) {
        this.mMosaicImageButton = mImageButton;
        return this;
    }

    public PhoneMenuHelper setOpeningFragment(Fragment fragment) {
        this.mOpeningFragment = fragment;
        return this;
    }

    public PhoneMenuHelper setClassNamesToMatch(String[] fragmentNames) {
        this.mClassNamesToMatch = fragmentNames;
        return this;
    }

    public PhoneMenuHelper setTitleWithResourceId(int titleId) {
        this.mTitleId = titleId;
        return this;
    }

    public PhoneMenuHelper setSlidingMenu(SlidingMenu slidingMenu) {
        this.mSlidingMenu = slidingMenu;
        return this;
    }

    public void build() {
        if (mOpeningFragment != null) {
            if (mMosaicImageButton != null) {
                // The mosaic button is only made visible here, never hidden.
                if (AppSetup.isMosaic()) {
                    mMosaicImageButton.setVisibility(View.VISIBLE);
                }
            }
            // Assumes a fragment is already present in the main frame, since its class is read on
            // the next line.
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.mainFrameLayout);
            String currentFragmentName = currentFragment.getClass().toString();

            // Compares classes, not instances: asking for a new instance of the fragment already
            // shown does nothing.
            boolean openingFragmentCheck = mOpeningFragment.getClass().toString()
                    .equalsIgnoreCase(currentFragmentName);

            // only open when the requested fragment is not already shown
            if (!openingFragmentCheck) {
                // skip opening when the current fragment is one of the listed classes
                boolean matchedMy = false;
                if (mClassNamesToMatch != null) {
                    // Any listed class that is currently shown blocks the replacement, e.g. a
                    // screen that should not be left from the menu.
                    for (String className : mClassNamesToMatch) {
                        Logy.errorLog(className);
                        Logy.errorLog(currentFragmentName);
                        if (className.equalsIgnoreCase(currentFragmentName)) {
                            matchedMy = true;
                            break;
                        }
                    }
                }
                if (!matchedMy) {
                    addOrReplaceFragment(currentFragment);
                }
            }
        }

        // Runs whether or not a fragment was opened, so picking the current screen still closes
        // the menu.
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();
        }
    }


    /**
     * Both branches replace the main frame and push one "MENU_STACK" entry; they differ only in
     * what happens to earlier menu entries.
     */
    private void addOrReplaceFragment(Fragment currentFragment) {
        // Coming from the mosaic or radio player screen, the new fragment is pushed on top so Back
        // returns to that screen.
        if (currentFragment instanceof MosaicFragment || currentFragment instanceof RadioPlayerFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .addToBackStack("MENU_STACK")
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right);
            // The class string is used as the tag, matching the form used for comparisons in
            // build().
            transaction.replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString()).commit();
        } else {
            // From any other screen, earlier menu entries are popped first (inclusive of the named
            // entry), so moving between menu screens does not grow the back stack and Back still
            // leads below the first menu screen.
            fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .addToBackStack("MENU_STACK")
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString()).commit();
        }

        // The title is sent only after a fragment was actually opened, not when the replacement
        // was skipped.
        if (mTitleId != 0) {
            mOnMenuActionsFragments.updateTitle(CommonCode.getString(mTitleId));

        }

    }
}
