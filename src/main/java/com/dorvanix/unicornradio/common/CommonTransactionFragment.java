package com.dorvanix.unicornradio.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dorvanix.unicornradio.R;

/**
 * Fragment transactions of the main screens' content frame; each goes on the "MENU_STACK" back stack.
 */
public class CommonTransactionFragment {

    /** tablet: the menu's screen replaces the content, found again by its simple class name */
    public void addNewFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.replace(R.id.mainFrameLayout, fragment, fragment.getClass().getSimpleName())
                .addToBackStack("MENU_STACK").commit();
    }

    /** phone: the menu's screen replaces the content, found again by its class name */
    public void addFragmentBackStack(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.mainFrameLayout, fragment, fragment.getClass().toString())
                .addToBackStack("MENU_STACK").commit();
    }

    public void replaceFragmentBackStackNoClassName(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
    }

    public void addFragmentBackStackNoClassName(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
    }
}
