/*
 * Robolectric tests start MainActivity against a local PhpServer on a free port, with AsyncTasks
 * run inline. Each test follows the same path: seed rows into the question store, start the
 * activity, tap rows, dialog buttons or the ad, then check views, shared preferences and the
 * server's in-memory maps.
 */
package renrenix.com.aboutmypastlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import phpserver.PhpServer;
import renrenix.com.aboutmypastlife.util.CallPhpServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    PhpServer server;
    SharedPreferences sp;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, so tests never depend on a fixed one.
        server = new PhpServer(0);
        // Background tasks run at once, so that their effects can be checked when they return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Saved before any activity starts; the unreachable-server test overwrites it to show the
        // app's calls follow this value.
        sp.edit().putString("serverUrl", server.url()).commit();
    }

    @After
    public void stopServer() {
        // Frees the port after every test, even a failed one.
        server.stop();
    }

    MainActivity start(String... names) {
        // The application context reaches the same file the activity opens, so rows inserted here
        // are read by onCreate.
        SQLiteDatabase db = MainActivity.openStore(RuntimeEnvironment.getApplication());
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put("text1", "You were");
            row.put("name", name);
            row.put("text2", "at sea");
            db.insert("questions", null, row);
        }
        // setupActivity runs the activity through create, start and resume, so onCreate's list
        // loading and user insert have finished.
        return Robolectric.setupActivity(MainActivity.class);
    }

    ListView list(MainActivity activity) {
        return activity.findViewById(R.id.list_questions);
    }

    View row(MainActivity activity, int position) {
        // A null convertView makes the adapter build a fresh row.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    Dialog openFirst(MainActivity activity) {
        row(activity, 0).performClick();
        // The dialog opened by the row click is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSavedQuestions() {
        MainActivity activity = start("a sailor", "a baker");
        assertEquals(2, list(activity).getAdapter().getCount());
        // Row 1 holds the second name inserted, so the list follows insert order.
        assertEquals("a baker", ((TextView) row(activity, 1).findViewById(R.id.textview_chance)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_questions).getVisibility());
    }

    @Test
    public void startRegistersUser() {
        start();
        // The server stores language and app name joined by a space, keyed by the uid the activity
        // saved.
        assertEquals("en aboutmypastlife", server.users.get(sp.getString("uid", null)));
        assertTrue(sp.getBoolean("usersaved", false));
    }

    @Test
    public void startWithServerUnreachableLeavesUserUnsaved() {
        // Nothing listens on port 1, so the insert fails and "usersaved" stays false.
        sp.edit().putString("serverUrl", "https://localhost:1/123supermind/").commit();
        start();
        assertFalse(sp.getBoolean("usersaved", false));
    }

    @Test
    public void tappingRowOpensQuestionAndOkHidesIt() {
        Dialog dialog = openFirst(start("a sailor"));
        assertEquals("You were", text(dialog, R.id.editTextBody));
        assertEquals("a sailor", text(dialog, R.id.chance));
        assertEquals("at sea", text(dialog, R.id.editTextBody2));
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_save).getVisibility());
        // A single child means displayAd ran once for the dialog.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.layout_ad)).getChildCount());
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareStartsChooserAndTellsServer() {
        MainActivity activity = start("a sailor");
        openFirst(activity).findViewById(R.id.layout_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is text1, the name in quotes, text2, a period, then the viewdIn string.
        assertEquals("You were \"a sailor\" at sea." + activity.getString(R.string.viewdIn),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // One share is counted on the server under this user's uid.
        assertEquals(Integer.valueOf(1), server.shares.get(sp.getString("uid", null)));
    }

    @Test
    public void playSpeaksQuestion() {
        openFirst(start("a sailor")).findViewById(R.id.layout_play).performClick();
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The listener is run by hand with SUCCESS so the activity's speak call is reached.
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Spoken text joins the three parts with spaces and no quotes.
        assertEquals("You were a sailor at sea", voice.getLastSpokenText());
    }

    @Test
    public void deleteRemovesOnlyOnOk() {
        MainActivity activity = start("a sailor");
        row(activity, 0).findViewById(R.id.button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancel leaves the row in place.
        assertEquals(1, list(activity).getAdapter().getCount());
        row(activity, 0).findViewById(R.id.button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(0, list(activity).getAdapter().getCount());
        // The row is gone from the table as well as from the adapter.
        assertEquals(0, DatabaseUtils.queryNumEntries(activity.db, "questions"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_questions).getVisibility());
    }

    @Test
    public void adClicksAreCountedAndRestartAfterThreeMinutes() {
        MainActivity activity = start("a sailor");
        View ad = ((ViewGroup) openFirst(activity).findViewById(R.id.layout_ad)).getChildAt(0);
        ad.performClick();
        ad.performClick();
        // Two clicks inside three minutes count up locally to 2.
        assertEquals(2, sp.getInt("currentClicks", 0));
        // The server counted the same two clicks.
        assertEquals("2", new CallPhpServer(activity).checkUserClicks());
        // Moving lastClick 181 s back puts it past three minutes, so the next click restarts the
        // count at 1.
        sp.edit().putLong("lastClick", System.currentTimeMillis() - 181000).commit();
        ad.performClick();
        assertEquals(1, sp.getInt("currentClicks", 0));
    }

    @Test
    public void serverCalls() {
        CallPhpServer php = new CallPhpServer(start());
        assertEquals("online", php.connectServer());
        // Plain http to the https server fails, and readData gives null.
        assertNull(php.readData(server.url().replace("https:", "http:") + "checkonline.php?seccode=123"));
        String text = "it's rock & roll";
        // A text with an apostrophe, spaces and an ampersand survives transformText and
        // transformTextBack unchanged.
        assertEquals(text, CallPhpServer.transformTextBack(php.transformText(text)));
    }
}
