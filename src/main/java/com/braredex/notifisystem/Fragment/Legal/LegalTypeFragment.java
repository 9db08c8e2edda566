/*
 * Lists three legal documents as tappable text. A tap builds a new LegalPdfFragment, sets its
 * document type and the activity title for that document, then replaces legal_frame_layout with it
 * on the back stack. When the view is created, the title is set twice: first to a fixed string,
 * then to a string resource. The resource title is the one that stays.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class LegalTypeFragment extends Fragment implements  View.OnClickListener {

    public LegalTypeFragment() {
        // Required empty public constructor
    }

    TextView terms_of_use;
    TextView privacy_policy;
    TextView premium_service_agreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_legal_type, container, false);

        terms_of_use = v.findViewById(R.id.terms_of_use);
        // All three entries share this fragment as their listener; onClick tells them apart by
        // view id.
        terms_of_use.setOnClickListener(this);

        privacy_policy = v.findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(this);

        premium_service_agreement = v.findViewById(R.id.premium_service_agreement);
        premium_service_agreement.setOnClickListener(this);

        // This cast assumes the host is a LegalActivity, unlike the instanceof check in
        // setActivityTitle.
        LegalActivity activity = (LegalActivity)getActivity();
        if(activity != null)
            activity.setActivityTitle("Legal Information");

        // Runs after the fixed title above, so this resource string is the title that stays.
        setActivityTitle(getString(R.string.AbountLegalInformation_Title_Label_text));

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

    @Override
    public void onClick(View v) {

        // A fresh PDF fragment is built on each tap.
        LegalPdfFragment frag =new LegalPdfFragment() ;
        LegalActivity activity = (LegalActivity)getActivity();

        // An id other than the three listed skips setDocType and keeps the current title.
        switch (v.getId()){
            case R.id.terms_of_use:
                frag.setDocType(LegalPdfFragment.legalType.Notifi_Terms_of_Use);
                if(activity != null)
                    activity.setActivityTitle("Terms of Use");
                break;
            case R.id.privacy_policy:
                frag.setDocType(LegalPdfFragment.legalType.Notifi_Privacy_Policy);
                if(activity != null)
                    activity.setActivityTitle("Privacy Policy");
                break;
            case R.id.premium_service_agreement:
                frag.setDocType(LegalPdfFragment.legalType.Premium_Service_Agreement);
                if(activity != null)
                    activity.setActivityTitle("Premium Service Agreement");
                break;

        }

        // The PDF fragment takes over the frame, and the back stack entry returns to this list.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.legal_frame_layout,frag );
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
