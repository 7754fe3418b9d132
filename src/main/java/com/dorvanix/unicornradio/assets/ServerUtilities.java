/*
 * Fetches remote JSON text and probes URLs using blocking java.net calls. getJsonWithAPI builds an
 * account-specific address from the format template and the app's username string resource, then
 * passes it to getJsonParsing, which reads the whole response body into one string. Errors are
 * reported through null or false return values instead of thrown exceptions.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;

import com.dorvanix.unicornradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class ServerUtilities {

    public static final String SOURCE_CODE_VERSION = "07-2020-V1";
    public static final String VERSION = "v6.7";
    /**
     * Placeholders are filled in order with host, username, version and asset name, so with HOST
     * "www" and VERSION "v6.7" the path ends in json/v6.7/<name>.json.
     */
    private static final String JSON_API_URL = "https://%s.stationhost.example/account/users.assets/%s/json/%s/%s.json";
    public static final String HOST = "www";
    public static final String PROTOCOL = "https";

    public static boolean checkUrlExist(String urlToCheck) {
        try {
            URL url = new URL(urlToCheck);

            InputStream is = null;
            // Only a successfully opened stream leads to true; unknown hosts, other I/O errors and
            // malformed URLs all return false.
            try {
                is = url.openStream();
            } catch (UnknownHostException e) {
                System.out.println("THIS URL IS NOT VALID");
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (is != null) {
                System.out.println("Its working");
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static String getJsonParsing(String file_url) {
        StringBuilder result = new StringBuilder();
        try {
            URL oracle = new URL(file_url);
            URLConnection yc;

            yc = oracle.openConnection();
            // This limit covers only establishing the connection, not reading the body.
            yc.setConnectTimeout(3000);
            yc.setRequestProperty("User-Agent", "Mozilla/5.0");

            InputStream is = yc.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips line terminators, so the lines are joined with no newlines between
            // them.
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();
            is.close();
            return result.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Any caught failure ends here, so callers must handle null.
        return null;
    }

    public static String getJsonWithAPI(String name, Context context) {
        String username = context.getString(R.string.username);
        // The current millisecond time makes each request URL distinct.
        String time = "?time=" + System.currentTimeMillis();
        String url = String.format(JSON_API_URL, HOST, username, VERSION, name) + time;
        return getJsonParsing(url);
    }

    public static float SERVER_API_VERSION() {
        // Stripping the "v" turns "v6.7" into 6.7f.
        return Float.parseFloat(VERSION.replace("v",""));
    }
}
