/*
 * Final success screen of the accessory naming flow. It shows a congratulation message built from
 * two HTML string resources and sets the title's left text when hosted by NotifiSettingsActivity.
 * Its next button closes the hosting settings activity and opens MainActivity.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.accessorySync;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class nameNewAccessorySuccessFragment extends Fragment {
    Button nextBtn;//goto next step.
    TextView hyperLink;

    TextView textMsg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_new_accessory_success, container, false);

        textMsg = view.findViewById(R.id.congrateMsg);
        // Concatenating the Html.fromHtml results with strings makes them plain text, so HTML
        // styling is lost and only the words show.
        textMsg.setText(Html.fromHtml(getString(R.string.SettingAdvancedAddNotifiAccessoryEnd_Prompt1_Label_text)) + "\n\n" + Html.fromHtml(getString(R.string.SettingAdvancedAddNotifiAccessoryEnd_Prompt2_Label_text)));

        hyperLink = view.findViewById(R.id.hyperLink);
        hyperLink.setOnClickListener((View view1)->{
        });
        nextBtn = view.findViewById(R.id.nextBtn);
        final  nameNewAccessorySuccessFragment fragment = this;
        nextBtn.setOnClickListener((View view1)-> {
            Log.e("finish","9");
            // finish() only marks the settings activity to close. The same activity reference is
            // still used below as the Intent's context to start MainActivity.
            fragment.getActivity().finish();
            Intent backMainIntent = new Intent();
            backMainIntent.setClass(fragment.getActivity(), MainActivity.class);
            startActivity(backMainIntent);
        });
        // Only NotifiSettingsActivity exposes setTitleLeftText; any other host gets a logged error
        // instead.
        if(this.getActivity() instanceof NotifiSettingsActivity){
            ((NotifiSettingsActivity)getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        }else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:" +this.getClass().getName() );
        }
        return view;
    }
}
