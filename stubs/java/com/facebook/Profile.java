// Stand-in for the Facebook SDK: Profile. No one is logged in to Facebook here.
package com.facebook;

public class Profile {

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return null;
    }
}
