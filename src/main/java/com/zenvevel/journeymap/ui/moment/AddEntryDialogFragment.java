/*
 * Builds a one-field alert dialog from a title and a label kept in the fragment arguments.
 * Arguments survive recreation, while constructor parameters would not, so newInstance is the way
 * to create this fragment. OK hands the text to whoever listens for "requestKey" on the parent
 * FragmentManager. Dismissing the dialog any other way posts nothing.
 */
package com.zenvevel.journeymap.ui.moment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for one new entry under the given title, with label as the field's hint. OK posts the
 * fragment result "requestKey" whose "newEntry" holds the typed text.
 */
public class AddEntryDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_LABEL = "label";

    public static AddEntryDialogFragment newInstance(String title, String label) {
        // Keeping the values in a Bundle lets the framework rebuild the fragment with its empty
        // constructor after a configuration change.
        AddEntryDialogFragment fragment = new AddEntryDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_LABEL, label);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText entry = new EditText(requireContext());
        entry.setHint(requireArguments().getString(ARG_LABEL));
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setView(entry)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle bundle = new Bundle();
                        // The text is sent even when empty, so the receiver must handle "".
                        bundle.putString("newEntry", entry.getText().toString());
                        // Posted under the same key as MomentDialogFragment; the bundle key,
                        // newEntry here, is what tells the two results apart.
                        getParentFragmentManager().setFragmentResult("requestKey", bundle);
                    }
                })
                .create();
    }
}
