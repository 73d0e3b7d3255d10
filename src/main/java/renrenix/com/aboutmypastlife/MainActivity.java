/*
 * Loads every row of the questions table into the list's adapter at start and shows the empty-list
 * message only when the table has no rows. It keeps a random user id in the default shared
 * preferences and, while online and until "usersaved" is true, starts AsynkTasks.insertNewUser in
 * the background. The other public methods serve views built elsewhere: deleting a row, recounting
 * rows, opening and closing a dialog, speaking a text and placing a banner ad.
 */
package renrenix.com.aboutmypastlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import renrenix.com.aboutmypastlife.util.AsynkTasks;
import renrenix.com.aboutmypastlife.util.CallPhpServer;
import renrenix.com.aboutmypastlife.util.CustomAdapterQuestion;
import renrenix.com.aboutmypastlife.util.Question;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Shows the saved questions, identifies the user with the server, and hosts the dialogs, the voice
 * and the banner ad that the list uses.
 */
public class MainActivity extends Activity {

    /**
     * Passed as the utterance id when text_to_speak is spoken.
     */
    public static final String tag = "aboutmypastlife";
    /**
     * Read only when the voice engine reports it is ready, so the value spoken is the one held at
     * that moment, not at the prepareVoice call.
     */
    public String text_to_speak;
    SQLiteDatabase db;
    /**
     * Only the most recent dialog from createDialog, which is the one hideDialog dismisses.
     */
    Dialog dialog;
    TextToSpeech tts;

    /**
     * Opens the saved-question store, creating its table on first use.
     */
    public static SQLiteDatabase openStore(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("questions.db", MODE_PRIVATE, null);
        // IF NOT EXISTS makes repeated calls harmless, so both onCreate and code that seeds rows
        // can open the same store.
        db.execSQL("CREATE TABLE IF NOT EXISTS questions (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " text1 TEXT, text2 TEXT, name TEXT)");
        return db;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = openStore(this);
        ArrayList<Question> questions = new ArrayList<Question>();
        Cursor c = db.rawQuery("SELECT id, text1, text2, name FROM questions", null);
        while (c.moveToNext()) {
            // Column indexes follow the SELECT order: id, text1, text2, name.
            questions.add(new Question(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        ((ListView) findViewById(R.id.list_questions)).setAdapter(new CustomAdapterQuestion(this, questions, null));
        // Must run after the store is open, since it counts rows in db.
        check_saved_questions();

        //identify user
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sp.contains("uid")) {
            // commit writes at once, so the id exists before the check below can start the
            // background task.
            sp.edit().putString("uid", UUID.randomUUID().toString()).commit();
        }
        // Skipped offline or once "usersaved" is true, so the next start tries again after a
        // failed insert.
        if (CallPhpServer.isOnline(this) && !sp.getBoolean("usersaved", false)) {
            new AsynkTasks.insertNewUser(this).execute();
        }
    }

    public void removeQuestion(int id) {
        // Deletes by primary key; an id with no row deletes nothing.
        db.delete("questions", "id = ?", new String[]{String.valueOf(id)});
    }

    public void check_saved_questions() {
        boolean none = DatabaseUtils.queryNumEntries(db, "questions") == 0;
        findViewById(R.id.text_no_questions).setVisibility(none ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the layout of the given name in a dialog and returns its view.
     */
    public View createDialog(String layout) {
        // The layout is looked up by name at run time; an unknown name gives id 0, which inflate
        // rejects.
        View view = getLayoutInflater().inflate(getResources().getIdentifier(layout, "layout", getPackageName()), null);
        dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(view);
        dialog.show();
        return view;
    }

    public void hideDialog() {
        dialog.dismiss();
    }

    /**
     * Speaks text_to_speak once the voice engine is ready.
     */
    public void prepareVoice() {
        // Releases the previous engine before a new one replaces it.
        if (tts != null) {
            tts.shutdown();
        }
        // Start-up is asynchronous, so speaking waits for onInit instead of following this line.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // QUEUE_FLUSH drops anything still queued, so only the latest text is heard.
                    tts.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, null, tag);
                }
            }
        });
    }

    /**
     * The view passed in must contain a LinearLayout with id layout_ad, which receives the banner.
     */
    public void displayAd(View dialog) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AsynkTasks.adUnitBanner);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Each click starts a new InsertClick task.
                new AsynkTasks.InsertClick(MainActivity.this).execute();
            }
        });
        ((LinearLayout) dialog.findViewById(R.id.layout_ad)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
