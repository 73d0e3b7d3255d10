/*
 * Fills a list with saved questions, one row per Question showing its name, and opens two dialogs
 * from each row. Tapping a row shows a detail dialog built by MainActivity, with share and play
 * actions and an ad. Tapping the row's delete button asks for confirmation, then removes the
 * question both through MainActivity and from the list this adapter shares with ArrayAdapter. The
 * dialog actions cast the Activity to MainActivity, so the adapter must be created with one.
 */
package renrenix.com.aboutmypastlife.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renrenix.com.aboutmypastlife.MainActivity;
import renrenix.com.aboutmypastlife.R;

import java.util.ArrayList;

public class CustomAdapterQuestion extends ArrayAdapter<Question> {

    public static String tag = "com.example.wishes";
    ListView lv;
    int rowToHide = -1;
    CustomAdapterQuestion adapter = this;
    Typeface typeface;
    SharedPreferences sp;
    ArrayList<Question> questions;
    View dialog2;
    private final Activity activity;

    public CustomAdapterQuestion(Activity activity, ArrayList<Question> questions, View dialog) {
        // ArrayAdapter uses this same list as its data, so removing from questions changes what the
        // adapter shows once notified.
        super(activity, R.layout.list_row, questions);
        this.activity = activity;
        // The font is loaded from the alex.ttf asset once per adapter and reused for the row text
        // and the dialog text.
        typeface = Typeface.createFromAsset(activity.getAssets(), "alex.ttf");
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        this.questions = questions;
        this.dialog2 = dialog;
    }



    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_row, null, true);
        Question question = questions.get(position);

        ((TextView) rowView.findViewById(R.id.textview_chance)).setTypeface(typeface);
        ((TextView) rowView.findViewById(R.id.textview_chance)).setText(question.name);


        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogSaved(questions.get(position));
            }
        });

        rowView.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDelete(questions.get(position));
            }
        });

        return rowView;

    }

    public void showConfirmDelete(final Question q) {

        final Dialog dialog_destroy = new Dialog(activity, R.style.FullHeightDialog);
        dialog_destroy.setContentView(R.layout.custom_dialog_confirm);
        // Tapping outside the dialog closes it without deleting, the same as the cancel button.
        dialog_destroy.setCanceledOnTouchOutside(true);

        TextView textTitle = dialog_destroy.findViewById(R.id.title_dialog);
        textTitle.setTypeface(typeface);

        TextView textDesc = dialog_destroy.findViewById(R.id.dialog_text);
        textDesc.setTypeface(typeface);

        Button buttonDestroy = dialog_destroy.findViewById(R.id.button_ok);
        buttonDestroy.setTypeface(typeface);
        buttonDestroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) activity).removeQuestion(q.id);
                questions.remove(q);
                notifyDataSetChanged();

                ((MainActivity) activity).check_saved_questions();
                dialog_destroy.dismiss();
            }
        });

        Button buttonCancel = dialog_destroy.findViewById(R.id.button_cancel);
        buttonCancel.setTypeface(typeface);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_destroy.dismiss();
            }
        });

        dialog_destroy.show();

    }

    public void showDialogSaved(final Question q) {

        // MainActivity creates this dialog view and closes it again through hideDialog, from both
        // the close icon and the OK button.
        final View dialog = ((MainActivity) activity).createDialog("custom_dialog_showinganswer2");

        ImageView close = dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).hideDialog();
            }
        });

        //text1
        ((TextView) dialog.findViewById(R.id.editTextBody)).setText(q.text1);
        ((TextView) dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);
        //text2
        TextView body2 = dialog.findViewById(R.id.editTextBody2);
        body2.setText(q.text2);
        body2.setTypeface(typeface);

        //name
        TextView body3 = dialog.findViewById(R.id.chance);
        body3.setText(String.valueOf(q.name));
        body3.setTypeface(typeface);

        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setTypeface(typeface);
        title.setVisibility(View.GONE);


        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setText(activity.getResources().getString(R.string.nice));
        dialogButton.setTypeface(typeface);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).hideDialog();
            }
        });


        LinearLayout buttonShare = dialog.findViewById(R.id.layout_share);
        TextView tv_share = dialog.findViewById(R.id.text_share);
        tv_share.setTypeface(typeface);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody;

                // With text1 "You were", name "a sailor" and text2 "at sea", the shared text
                // becomes You were "a sailor" at sea. followed by the viewdIn string.
                shareBody = q.text1 + " \"" +
                        q.name + "\" " + q.text2 + "." + activity.getResources().getString(R.string.viewdIn);

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                // The notify task starts as soon as the chooser is launched, so it runs whether or
                // not the user completes a share.
                new AsynkTasks.NotifySharedDream(activity).execute();
            }
        });

        //prepare text to speak
        String text_to_speak = q.text1 + " " + q.name + " " + q.text2;
        // Unlike the share text, the name is not quoted here; the string is kept in MainActivity's
        // text_to_speak for the play action wired below.
        Log.d(tag, "Text to speech: " + text_to_speak);
        ((MainActivity) activity).text_to_speak = text_to_speak;

        LinearLayout buttonPlay = dialog.findViewById(R.id.layout_play);
        TextView tv_play = dialog.findViewById(R.id.text_play);
        tv_play.setTypeface(typeface);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).prepareVoice();
            }
        });

        LinearLayout buttonsave = dialog.findViewById(R.id.layout_save);
        buttonsave.setVisibility(View.GONE);

        //display ad
        ((MainActivity) activity).displayAd(dialog);
    }
}
