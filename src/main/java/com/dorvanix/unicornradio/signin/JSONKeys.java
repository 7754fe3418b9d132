/*
 * Shared string constants for the result code, result message, user ID and data key names.
 */
package com.dorvanix.unicornradio.signin;

public class JSONKeys {

    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_MESSAGE = "result_msg";
    public static final String USER_ID = "user_id";
    public static final String DATA = "data";

}
