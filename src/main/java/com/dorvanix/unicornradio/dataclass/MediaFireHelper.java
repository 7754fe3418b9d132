package com.dorvanix.unicornradio.dataclass;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MediaFireHelper {
    public static final String SESSION_TOKEN = "SESSION_TOKEN";
    public static final String SECRET_KEY = "SECRET_KEY";
    public static final String TIME = "TIME";

    public static final String SESION_URL = "https://www.mediafire.com/api/1.3/user/get_session_token.php?email=%s&password=%s&application_id=%s&signature=%s&token_version=2&response_format=json";

    public static final String FILE_URL = "https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s";
    public static final String FOLDER_URL = "https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s";

    /*http://www.mediafire.com/api/user/renew_session_token.php
                response_format => "json"
                session_token => <token as returned by user/get_session_token>
                signature => <signature as described above>
    */
    public static final String RENEW_SESSION_URL = "https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s";


    public static final String FOLDER_NAME = "foldername";
    public static final String FOLDER_KEY = "folderkey";


    // The new session signature is the MD5 hash of: (secret key % 256) + session token
    // + the request url from its "/api/" path on, without the trailing "&signature=" (11 characters).
    public static String calculateNewSignature(String secrekey, String sessionToken, String url) {
        // Throws NumberFormatException unless the key is a decimal long; a non-negative key
        // reduces to 0..255, e.g. 1000 gives 232.
        String secretKey = String.valueOf(Long.parseLong(secrekey) % 256);
        // The url must contain "/api/" and end with the 11-character "&signature=", or the cut
        // drops the wrong characters or throws.
        url = url.substring(url.indexOf("/api/"), url.length() - 11);
        String key = secretKey + sessionToken + url;
        // Yields 32 lowercase hex characters.
        return new String(Hex.encodeHex(DigestUtils.md5(key)));
    }


    //    1.	Take the previous secret key.
//    2.	Multiply it by 16807.
//    3.	Take the product modulo 2147483647.
//    4.	This yields the secret key for the new session token.
    public static long calculateNewSecreKey(long secretKey) {
        // Any key below 2147483647 keeps the product far inside long range; 2 gives 33614. A
        // negative key gives a negative result.
        return (secretKey * 16807) % 2147483647;
    }

}
