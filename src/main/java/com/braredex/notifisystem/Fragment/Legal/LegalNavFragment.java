/*
 * Shows the first legal menu with two entries. Each entry swaps the content of legal_frame_layout
 * for another fragment: LegalTypeFragment lists the documents and FeedbackFragment shows the
 * feedback form. Both swaps are added to the back stack, so Back returns to this menu. It also
 * sets the host activity's title from a string resource.
 */
package com.braredex.notifisystem.Fragment.Legal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.R;

public class LegalNavFragment extends Fragment {
    TextView Legal_info_btn;
    TextView feedback_btn;

    public LegalNavFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_legal_nav, container, false);

        Legal_info_btn = v.findViewById(R.id.Legal_info_btn);
        Legal_info_btn.setOnClickListener((view)->{
            gotoLegalInfo();
        });

        feedback_btn = v.findViewById(R.id.feedback_btn);
        feedback_btn.setOnClickListener((view)->{
            gotoFeedback();
        });

        // Sets the title each time the view is built, so it is set again when Back returns here.
        setActivityTitle(getString(R.string.Abount_Title_Label_text));

        return v;
    }

    /**
     * Only a LegalActivity host can take the title; any other host, or an exception from the call,
     * results in a debug log only.
     */
    private void setActivityTitle(String Title) {
        if( getActivity()  instanceof LegalActivity){

            LegalActivity frag = (LegalActivity) getActivity();

            try {
                frag.setActivityTitle(Title);
            }
            catch(Exception ex){
                Log.d("","修改Legal標題失敗。");
            }
        }
        else{
            Log.d("FeedbackFragment","getActivity() instanceof LegalActivity is false");
        }
    }

    /**
     * The new FeedbackFragment replaces whatever is in the frame; the back stack entry lets Back
     * restore this menu.
     */
    void gotoFeedback(){

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.legal_frame_layout,new FeedbackFragment() );
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Same pattern as gotoFeedback, but opens the list of legal documents.
     */
    void gotoLegalInfo(){

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.legal_frame_layout,new LegalTypeFragment() );
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
