/*
 * Passes the Step through the fragment arguments as Gson JSON and rebuilds it when the dialog is
 * created. On OK it wraps the typed text in a Result for that step and hands it back, also as
 * JSON, on "requestKey" of the parent FragmentManager. Because of the JSON round trip the dialog
 * works on a copy, so changes made to the original Step after newInstance do not show here.
 */
package com.zenvevel.journeymap.ui.moment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenvevel.journeymap.datastore.Result;
import com.zenvevel.journeymap.datastore.Step;
import com.google.gson.Gson;

/**
 * Asks for a moment at the given step. OK posts the fragment result "requestKey" whose "Result"
 * holds the Gson JSON of a Result for that step, answered with the typed text.
 */
public class MomentDialogFragment extends DialogFragment {

    private static final String ARG_STEP = "Step";

    public static MomentDialogFragment newInstance(Step step) {
        MomentDialogFragment fragment = new MomentDialogFragment();
        Bundle args = new Bundle();
        // Turning the Step into a string lets it travel in the arguments Bundle, since Step is
        // neither Parcelable nor Serializable.
        args.putString(ARG_STEP, new Gson().toJson(step));
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Gson gson = new Gson();
        // A new Step built from the JSON; Gson fills its fields directly, so the public stage and
        // hasOther come through too.
        final Step step = gson.fromJson(requireArguments().getString(ARG_STEP), Step.class);
        final EditText moment = new EditText(requireContext());
        moment.setHint("What happened?");
        return new AlertDialog.Builder(requireContext())
                .setTitle(step.getStage())
                .setView(moment)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The Result takes ident and type from the step and holds one answer, the
                        // typed text, which may be empty; context stays null.
                        Result result = new Result(step);
                        result.getAnswers().add(moment.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", gson.toJson(result));
                        getParentFragmentManager().setFragmentResult("requestKey", bundle);
                    }
                })
                .create();
    }
}
