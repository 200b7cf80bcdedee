/*
 * Shows a two-item list and hands the tapped index plus one to the host activity's
 * onSourceSelected, so the order of the items array fixes which number each source gets.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.wellelio.nutale.R;

/**
 * Asks for the photo source and passes 1 (camera) or 2 (gallery) to the host activity, which must
 * implement OnSourceSelectedListener. Shown through the platform fragment manager.
 */
public class PhotoPickerDialog extends DialogFragment {

    public static PhotoPickerDialog newInstance() {
        return new PhotoPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = {getString(R.string.photo_from_camera), getString(R.string.photo_from_gallery)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSourceSelectedListener) getActivity()).onSourceSelected(which + 1);
                    }
                })
                .create();
    }

    public interface OnSourceSelectedListener {
        void onSourceSelected(int source);
    }
}
