/*
 * Enforces a 30 character limit on the accessory name field of the rename fragment while the user
 * types. When the text exceeds it, a dialog warns the user, and pressing OK cuts the text back to
 * its first 30 characters.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting;

import android.text.Editable;
import android.text.TextWatcher;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.R;

class RenameAccessoryNameWatcher implements TextWatcher {
    /**
     * The watcher reads the fragment's activity, context, strings and name field, so it must only
     * get text events while the fragment is attached.
     */
    final RenameAccessoryFragment renameFragment;

    RenameAccessoryNameWatcher(RenameAccessoryFragment renameFragment) {
        this.renameFragment = renameFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String text = s.toString();
        // Typing a 31st character shows the dialog; on OK the text becomes its first 30
        // characters, and that setText runs this check again with length 30, which opens no new
        // dialog.
        if (text.length() > 30) {
            renameFragment.getActivity().runOnUiThread(() -> {
                IHeathCoDialog d = new HeathCoDialogImpl(renameFragment.getContext());
                d.setMessage(renameFragment.getString(R.string.SettingAdvancedNameAndPoto_NameMustBeBetween_Msg_text));
                d.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> renameFragment.accessoryNameEdt.setText(renameFragment.accessoryNameEdt.getText().toString().substring(0, 30)), false);
                d.show();
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
