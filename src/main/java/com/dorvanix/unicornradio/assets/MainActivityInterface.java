package com.dorvanix.unicornradio.assets;

/**
 * Interface for changing the background image of the Main Activity
 */

public interface MainActivityInterface {

    public void changeBackgroundImage(String BackImageUrl);

}
