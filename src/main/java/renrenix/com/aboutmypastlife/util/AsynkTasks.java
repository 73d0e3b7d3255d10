/*
 * Runs the app's server calls off the main thread: each AsyncTask subclass builds a CallPhpServer
 * from the given Activity in doInBackground and returns that call's response string, which
 * onPostExecute logs under the shared tag when it is not null. InsertClick also updates a click
 * counter in default shared preferences before it calls the server. As with any AsyncTask, an
 * instance can be executed once, so each call needs a new task.
 */
package renrenix.com.aboutmypastlife.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import renrenix.com.aboutmypastlife.MainActivity;

public class AsynkTasks {

    public final static String adUnitBanner = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public final static String tag = MainActivity.tag;


    public static class insertNewUser extends AsyncTask<String, Integer, String> {

        Activity activity;

        public insertNewUser(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            CallPhpServer callPhp = new CallPhpServer(activity);
            return callPhp.insertNewUser();

        }

        protected void onPostExecute(String res) {
            //Log server response
            if (res != null) {
                Log.d(tag, res);
            }
        }
    }




    public static class NotifySharedDream extends AsyncTask<String, Integer, String> {

        Activity activity;

        public NotifySharedDream(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            CallPhpServer callPhp = new CallPhpServer(activity);
            return callPhp.notifyShared();

        }

        protected void onPostExecute(String res) {
        }
    }

    public static class InsertClick extends AsyncTask<String, Integer, String> {

        Activity activity;

        public InsertClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            long lastClickLong = sp.getLong("lastClick", 0);
            long currentTime = System.currentTimeMillis();

            //if minutes have passed
            long minutes = 3;
            // The counter resets when more than 3 minutes (180000 ms) separate this click from the
            // stored one; for example, 200000 ms later it goes to 0 and then to 1. A missing
            // lastClick reads as 0, so the very first click also resets. Math.abs makes a clock
            // set backwards count as elapsed time too.
            if (Math.abs(currentTime - lastClickLong) > (1000 * 60 * minutes)) {
                //reset the click counter
                sp.edit().putInt("currentClicks", 0).commit();
            }

            //increment clicks
            sp.edit().putInt("currentClicks", sp.getInt("currentClicks", 0) + 1).commit();
            // This is stored after the reset check, so the next click is measured from this one.
            sp.edit().putLong("lastClick", System.currentTimeMillis()).commit();

            CallPhpServer callPhp = new CallPhpServer(activity);
            return callPhp.insertClick();
        }

        protected void onPostExecute(String res) {
            //Log server response
            if (res != null) {
                Log.d(tag, res);
            }
        }
    }
}
