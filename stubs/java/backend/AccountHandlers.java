// Stand-in for the backend's account endpoints: the station's listener accounts (sign-up, sign-in by
// email or by Google/Facebook id, forgot password, the profile's multipart post) and the subscription
// login at api.subscriptions.example, which always refuses (a purchase check: nothing may pass it).
// Accounts start as stubs/backend/accounts.json and live in a System property (one JSON array), so every class loader of the JVM sees the same ones.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountHandlers {

    private static final String ACCOUNTS = "backend.accounts", AUTHENTICATION = "backend.app_authentication";

    private AccountHandlers() {
    }

    static void register() {
        BackendServer.route(AccountHandlers::subscriptionLogin, "api.subscriptions.example");
        BackendServer.route(AccountHandlers::appSetup, "app-setup.json");
        BackendServer.route(AccountHandlers::login, "process_app_login.php");
        BackendServer.route(AccountHandlers::signUp, "process_app_user_signup.php");
        BackendServer.route(AccountHandlers::resetPassword, "reset-password.php");
        BackendServer.route(AccountHandlers::userDetail, "process_app_user_detail.php");
    }

    /** Test switch: the station's app-setup turns app_authentication_enabled to "show" (true) or keeps its file's value. */
    public static void setAppAuthentication(boolean show) {
        System.setProperty(AUTHENTICATION, String.valueOf(show));
    }

    /** The stored account with that email, or null. */
    public static JSONObject account(String email) throws Exception {
        return find(accounts(), "email", email);
    }

    private static BackendServer.Response subscriptionLogin(BackendServer.Request request) {
        BackendServer.recordPost(request);
        return BackendServer.Response.json("{\"message\":\"Invalid Login\"}");
    }

    private static BackendServer.Response appSetup(BackendServer.Request request) throws Exception {
        BackendServer.Response file = BackendServer.file("app-setup.json");
        if (file.status != 200 || !Boolean.getBoolean(AUTHENTICATION)) {
            return file;
        }
        JSONArray setup = new JSONArray(new String(file.body, StandardCharsets.UTF_8));
        for (int i = 0; i < setup.length(); i++) {
            setup.getJSONObject(i).put("app_authentication_enabled", "show");
        }
        return BackendServer.Response.json(setup.toString());
    }

    private static BackendServer.Response login(BackendServer.Request request) throws Exception {
        BackendServer.recordPost(request);
        synchronized (System.getProperties()) {
            JSONArray accounts = accounts();
            String socialId = request.param("social_id");
            JSONObject account;
            if (socialId != null && !socialId.isEmpty()) {
                account = null;
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject each = accounts.getJSONObject(i);
                    if (socialId.equals(each.optString("social_id")) && each.optString("social_type").equals(request.param("social_type")))
                        account = each;
                }
                if (account == null) {
                    account = create(accounts, request.param("name"), request.param("email"), null);
                    account.put("social_id", socialId).put("social_type", request.param("social_type"))
                            .put("photo_url", request.params.containsKey("profile_img") ? request.param("profile_img") : "");
                    save(accounts);
                }
            } else {
                account = find(accounts, "email", request.param("email"));
                if (account == null || !account.optString("password").equals(request.param("password"))) {
                    return result("DATA_NOT_FOUND", "Invalid email or password", null);
                }
            }
            return result("DATA_FOUND", "Login successful", account);
        }
    }

    private static BackendServer.Response signUp(BackendServer.Request request) throws Exception {
        synchronized (System.getProperties()) {
            JSONArray accounts = accounts();
            String email = request.param("email");
            if (email == null || email.isEmpty() || request.param("password") == null) {
                return result("INVALID_DATA", "Email and password are required", null);
            }
            if (find(accounts, "email", email) != null) {
                return result("EMAIL_EXISTS", "This email is already registered", null);
            }
            JSONObject account = create(accounts, request.param("name"), email, request.param("password"));
            save(accounts);
            return result("DATA_FOUND", "Account created", account);
        }
    }

    private static BackendServer.Response resetPassword(BackendServer.Request request) throws Exception {
        if (find(accounts(), "email", request.param("email")) == null) {
            return result("EMAIL_NOT_FOUND", "No account is registered with this email", null);
        }
        return result("EMAIL_SENT", "We have sent you an email to reset your password", null);
    }

    /** The profile's multipart post: keeps name, gender, city, country, birthday and the photo. */
    private static BackendServer.Response userDetail(BackendServer.Request request) throws Exception {
        Map<String, String> form = multipart(request);
        synchronized (System.getProperties()) {
            JSONArray accounts = accounts();
            JSONObject account = find(accounts, "app_user_id", form.get("app_user_id"));
            if (account == null) {
                return result("FAILED", "Unknown user", null);
            }
            for (String key : new String[]{"name", "gender", "city", "country", "birthday"}) {
                if (form.containsKey(key))
                    account.put(key, form.get(key));
            }
            if (form.containsKey("image_upload")) {
                account.put("photo_url", "users.assets/" + form.get("user_id") + "/profile/" + account.getString("app_user_id") + ".png");
            }
            save(accounts);
            return result("SUCCESS", "Profile saved", account);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject create(JSONArray accounts, String name, String email, String password) throws Exception {
        JSONObject account = new JSONObject()
                .put("app_user_id", String.valueOf(accounts.length() + 1))
                .put("name", name == null ? "" : name)
                .put("email", email == null ? "" : email)
                .put("password", password == null ? "" : password)
                .put("social_id", "").put("social_type", "").put("photo_url", "")
                .put("gender", "").put("country", "").put("city", "").put("birthday", "");
        accounts.put(account);
        return account;
    }

    private static BackendServer.Response result(String code, String message, JSONObject account) throws Exception {
        JSONObject answer = new JSONObject().put("result_code", code).put("result_msg", message);
        if (account != null) {
            JSONObject data = new JSONObject(account.toString());
            data.remove("password");
            answer.put("data", data);
        }
        return BackendServer.Response.json(answer.toString());
    }

    private static JSONObject find(JSONArray accounts, String key, String value) throws Exception {
        for (int i = 0; value != null && i < accounts.length(); i++) {
            if (value.equalsIgnoreCase(accounts.getJSONObject(i).optString(key)))
                return accounts.getJSONObject(i);
        }
        return null;
    }

    /** The accounts made so far; at first the station's listeners of accounts.json. */
    private static JSONArray accounts() throws Exception {
        String saved = System.getProperty(ACCOUNTS);
        return new JSONArray(saved != null ? saved : new String(BackendServer.file("accounts.json").body, StandardCharsets.UTF_8));
    }

    private static void save(JSONArray accounts) {
        System.setProperty(ACCOUNTS, accounts.toString());
    }

    /** The fields of a multipart/form-data body; a file part gives its file name. */
    static Map<String, String> multipart(BackendServer.Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int mark = type == null ? -1 : type.indexOf("boundary=");
        if (mark < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(mark + 9).replace("\"", "").trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String value = part.substring(end + 4).replaceFirst("\r\n$", "");
            fields.put(name.group(1), file.find() ? file.group(1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
