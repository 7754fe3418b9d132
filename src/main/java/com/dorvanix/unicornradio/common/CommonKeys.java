/*
 * Shared string keys and integer codes held as interface constants, with nested interfaces
 * grouping app-setup entry keys, the "1"/"0" strings used as true and false, and an action key.
 */
package com.dorvanix.unicornradio.common;

public interface CommonKeys {
    String title = "title";
    String position = "position";
    String icon = "icon";
    String payload = "payload";
    /**
     * This holds the same string as title, so both constants read or write one and the same key.
     */
    String payloadTitleMessage = "title";
    String payloadBodyMessage = "body";
    String isRunning = "isRunning";
    String ip_address = "ip_address";
    int REQUEST_WRITE_STORAGE = 112;
    int FOREGROUND_SERVICE = 101;

    public interface AppSetup{
        String title = "title";
        String url = "url";
        String type = "type";
        String html_data = "html_data";
        String is_external_url = "is_external_url";
    }

    public interface TypeString{
        String typeTrue = "1";
        String typeFalse = "0";
    }

    public interface Action{
            String Text = "text";
     }


}
