/*
 * Displays legal content by choosing one fragment for a single frame from the launching intent: a
 * legal menu, a server fragment, or a PDF fragment set to the privacy policy or terms of use. The
 * title and right-hand text views are public, and setActivityTitle updates the title, so other
 * code can adjust the header. The back label simply triggers onBackPressed. On a configuration
 * change the language is reapplied through MainActivity's static instance when it exists.
 */
package com.braredex.notifisystem;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Legal.LegalNavFragment;
import com.braredex.notifisystem.Fragment.Legal.LegalPdfFragment;
import com.braredex.notifisystem.Fragment.Server.ServerFragment;

public class LegalActivity extends AppCompatActivity {

    /**
     * Public constant so other code can target the same container when swapping legal fragments.
     */
    public static final int frame_id = R.id.legal_frame_layout;

    public TextView legal_activity_title;
    TextView legal_activity_back;
    public TextView legal_activity_right;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = " + (MainActivity.mainActivity != null));
        if(MainActivity.mainActivity != null){
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_legal);

        legal_activity_title = (TextView)findViewById(R.id.legal_activity_title);

        legal_activity_back = (TextView)findViewById(R.id.legal_activity_back);
        legal_activity_back.setOnClickListener((View v) ->{
            onBackPressed();
        });

        legal_activity_right = (TextView)findViewById(R.id.legal_activity_right);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // "doc_type": "1" = privacy policy, "2" = terms of use; no extras shows the legal menu
        Bundle parameters = getIntent().getExtras();
        if(parameters == null){
            LegalNavFragment legalNavFragment = new LegalNavFragment();
            transaction.replace(frame_id,legalNavFragment);
        }
        else {
            String doc_type = parameters.getString("doc_type");
            if(doc_type == null){
                // Extras that are present but lack doc_type select the server fragment instead of
                // the menu.
                ServerFragment serverFragment = new ServerFragment();
                transaction.replace(frame_id,serverFragment);
            }
            else{
                // A doc_type other than 1 or 2 adds no fragment, so an empty transaction is
                // committed and the frame stays blank.
                if(doc_type.equals("1")){
                    LegalPdfFragment legalPdfFragment = new LegalPdfFragment();
                    legalPdfFragment.setDocType(LegalPdfFragment.legalType.Notifi_Privacy_Policy);

                    transaction.replace(frame_id,legalPdfFragment);
                    // The title is set right away, while the fragment is attached only after the
                    // commit below.
                    setActivityTitle("Privacy Policy");
                }
                else if (doc_type.equals("2")){
                    LegalPdfFragment legalPdfFragment = new LegalPdfFragment();
                    legalPdfFragment.setDocType(LegalPdfFragment.legalType.Notifi_Terms_of_Use);

                    transaction.replace(frame_id,legalPdfFragment);
                    setActivityTitle("Terms of Use");
                }
            }
        }

        transaction.commit();

    }

    public void setActivityTitle(String title){
        // The null check makes a call that comes before onCreate binds the view do nothing instead
        // of throwing.
        if(legal_activity_title != null){
            legal_activity_title.setText(title);
        }
    }

}
