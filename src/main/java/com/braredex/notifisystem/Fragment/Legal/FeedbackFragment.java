/*
 * Runs the feedback screen inside LegalActivity. When the view is created, a worker thread fetches
 * the signed-in email from the cloud repository and writes it into the CC text. The same step
 * shows the activity's right-hand button and wires it to send. Sending builds an email intent to a
 * fixed address, with that CC, a subject and the typed text, and opens a chooser. onDestroy hides
 * the button again and removes its listener.
 */
package com.braredex.notifisystem.Fragment.Legal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FeedbackFragment extends Fragment {

    /**
     * Holds the body text the user types; it is read only when Send is pressed.
     */
    EditText feedback_content_column;
    /**
     * Shows the fetched email and is also the source of the CC address.
     */
    TextView CcBcc_text;

    public FeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_feedback, container, false);

        feedback_content_column = v.findViewById(R.id.feedback_content_column);
        CcBcc_text = v.findViewById(R.id.CcBcc_text);


        // The email lookup is a network call, so it runs off the UI thread and posts the result
        // back.
        new Thread(() -> {
            Token aToken = MainActivity.StaticData.getAToken();
            final String cCurrentEmail = MainActivity.mCloudRepository.CurrentEmail(aToken);

            MainActivity.mainActivity.runOnUiThread(()->{
                CcBcc_text.setText(cCurrentEmail);
            });

        }).start();

        // The activity's button is shared across fragments, so this fragment claims it here and
        // releases it in onDestroy.
        showSend(true);

        setTitle();

        return v;
    }

    /**
     * Does nothing but log when the host is not a LegalActivity.
     */
    private void showSend(boolean bShow) {
        if( getActivity()  instanceof LegalActivity){
            LegalActivity frag = (LegalActivity) getActivity();
            if( bShow == true) {
                frag.legal_activity_right.setVisibility(View.VISIBLE);
                frag.legal_activity_right.setOnClickListener(view -> OnSendClick());
            }
            else {
                frag.legal_activity_right.setVisibility(View.INVISIBLE);
                frag.legal_activity_right.setOnClickListener(null);
            }
        }
        else{
            Log.d("FeedbackFragment","getActivity() instanceof LegalActivity is false");
        }
    }

    private void setTitle() {
        if( getActivity()  instanceof LegalActivity){

            LegalActivity frag = (LegalActivity) getActivity();

            try {
                // Any exception from setting the title is caught and only logged.
                frag.setActivityTitle(getString(R.string.AbountProvideFeedback_Title_Label_text));
            }
            catch(Exception ex){
                Log.d("","修改Legal標題失敗。");
            }
        }
        else{
            Log.d("FeedbackFragment","getActivity() instanceof LegalActivity is false");
        }
    }

    void OnSendClick(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String reciver = "feedback@support.example";

        // This MIME type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        String[] TO = {reciver}; // 收件者 , 支援多人
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);


        // Reads the text view at tap time; if the lookup has not finished, the CC is whatever the
        // view holds then.
        String[] CC = { CcBcc_text.getText().toString() };
        emailIntent.putExtra(Intent.EXTRA_CC, CC); // 副本

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to Notifi System"); // 信件主旨
        emailIntent.putExtra(Intent.EXTRA_TEXT,feedback_content_column.getText()); // 信件內容


        // When no app can take the intent, the exception is logged and nothing else happens.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
            Log.d("OnSendClick","ok");
        } catch (ActivityNotFoundException ex) {
            Log.e("OnSendClick",ex.getMessage());
        }
    }

    @Override
    public void onDestroy(){

        // Hides the button and clears its listener so it no longer calls into this fragment.
        showSend(false);

        super.onDestroy();
    }

}
