/*
 * Builds GET URLs for the app's PHP endpoints and reads their responses over HTTPS. The
 * constructor copies uid, language and server base URL from default shared preferences, so an
 * instance keeps the values it found when it was made. The endpoint methods append query
 * parameters, most of them with a code from cryptData, and pass the URL to readData. readData
 * returns the body as one string, or null on any failure. transformText and its static counterpart
 * transformTextBack convert text to and from an escaped form.
 */
package renrenix.com.aboutmypastlife.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import renrenix.com.aboutmypastlife.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class CallPhpServer {

    public static final String newCode = "YOUR_SECRET_CODE";
    public static final String tag = MainActivity.tag;

    public HashMap<String, String> charMap = new HashMap<String, String>();
    String app = "aboutmypastlife";
    String dataToEncrypt = "";
    String language = "";
    String serverUrl = "https://server.example/123supermind/";

    SharedPreferences sp;
    String uid;
    Activity activity;
    String text;




    /**
     * A stored serverUrl replaces the built-in base; uid defaults to an empty string and language
     * defaults to "en".
     */
    public CallPhpServer(Activity activity) {
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        uid = sp.getString("uid", "");
        language = sp.getString("language", "en");
        serverUrl = sp.getString("serverUrl", serverUrl);
        this.activity = activity;
    }

    /**
     * Returns false when there is no active network (null info), and true for a network that is
     * connected or still connecting.
     */
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public String insertClick() {
        // The code is the hex of the encrypted uid; if encryption throws, seccode is null and
        // string concatenation puts the text "null" into the URL.
        String seccode = cryptData(uid);
        String link = serverUrl + "insertclick.php?code=" + seccode + "&uid=";
        link += uid;
        return readData(link);
    }

    public String notifyShared() {
        String seccode = cryptData(this.uid);
        // The code above uses the uid read in the constructor, while this parameter re-reads it
        // with "uniduser" as the fallback.
        String uid = sp.getString("uid", "uniduser");
        String link = serverUrl + "notifyshared.php?code=" + seccode + "&uid=";
        link += uid;
        link += "&language=" + language;
        link += "&app=" + app;
        return readData(link);
    }

    //identify user
    public String insertNewUser() {

        String seccode = cryptData(this.uid);
        String uid = sp.getString("uid", "uniduser");
        String link = serverUrl + "insertnewuser.php?code=" + seccode + "&uid=";
        link += uid;
        link += "&language=" + language;
        link += "&app=" + app;
        String result = readData(link);

        // usersaved is set only when the body is exactly "ok"; the method returns the same message
        // whatever the server answered, including null.
        if (result != null) {
            if (result.equals("ok")) {
                sp.edit().putBoolean("usersaved", true).commit();
            }
        }

        return "User identified.";
    }

    /**
     * Hex-encodes what MCrypt.encrypt returns for data; any exception is logged and yields null.
     */
    public String cryptData(String data) {
        String hex = null;
        try {
            MCrypt mcrypt = new MCrypt();
            hex = MCrypt.bytesToHex(mcrypt.encrypt(data));
        } catch (Exception e) {
            Log.d(tag, "Error crypting data");
        }
        return hex;
    }

    public String checkUserClicks() {
        String link = serverUrl + "checkUserClicks.php?uid=" + uid;
        return readData(link);
    }

    public String connectServer() {
        // This endpoint gets a fixed seccode rather than a cryptData code.
        String seccode = "123";
        String link = serverUrl + "checkonline.php?seccode=" + seccode;
        return readData(link);
    }

    public String transformText(String text) {

        try {
            // Encodes as UTF-8 first, then swaps apostrophes and ampersands for the %coma and
            // %ndsb markers; if an exception occurs, the text is returned as far as it was
            // converted.
            text = URLEncoder.encode(text, "UTF-8");
            if (text.contains("'")) {
                text = text.replaceAll("'", "%coma");
            }
            if (text.contains("&")) {
                text = text.replaceAll("&", "%ndsb");
            }
        } catch (Exception e) {

        }
        return text;
    }

    public static String transformTextBack(String text) {

        try {
            // Runs the steps in the opposite order, decoding first and then turning the markers
            // back into apostrophes and ampersands; an exception returns the text as it stood.
            text = URLDecoder.decode(text, "UTF-8");

            if (text.contains("%coma")) {
                text = text.replaceAll("%coma", "'");
            }
            if (text.contains("%ndsb")) {
                text = text.replaceAll("%ndsb", "&");
            }
        } catch (Exception e) {

        }
        return text;
    }

    public String readData(String link) {
        String stringFromInputStream;
        try {
            URL url = new URL(link);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Connecting is limited to 4 seconds. Any exception, including a timeout or the cast
            // failing for a non-HTTPS URL, makes the method return null.
            urlConnection.setConnectTimeout(4000);
            InputStream in = urlConnection.getInputStream();

            stringFromInputStream = getStringFromInputStream(in);
            in.close();

            // The server's &coma; entity becomes an apostrophe in the returned text.
            if (stringFromInputStream.contains("&coma;")) {
                stringFromInputStream = stringFromInputStream.replaceAll("&coma;", "'");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "ERROR REDING HTTPS URL");
            return null;
        }

        return stringFromInputStream;

    }

    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            // readLine drops the line breaks, so a multi-line body comes back joined into one
            // line; after an IOException, whatever was read so far is returned.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public void setDataToEncrypt(String dataToEncrypt) {
        this.dataToEncrypt = dataToEncrypt;
    }

    /**
     * Stores the escaped form that transformText produces, not the raw text.
     */
    public void setText(String text) {
        this.text = transformText(text);
    }
}
