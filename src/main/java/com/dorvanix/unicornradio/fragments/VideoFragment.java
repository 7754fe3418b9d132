/*
 * Declares a support-library Fragment subclass that adds no fields, methods or overrides.
 */
package com.dorvanix.unicornradio.fragments;

import android.support.v4.app.Fragment;

public class VideoFragment extends Fragment {

}
