/*
 * Inflates the login form and wires its button to Firebase email and password sign-in. The outcome
 * arrives later through the completion listener on the activity's main thread. This fragment only
 * reports it: success becomes an empty fragment result on the parent FragmentManager for the host
 * to act on, and failure becomes a toast. It keeps no state between clicks, so each tap starts a
 * new sign-in with whatever the fields hold at that moment.
 */
package com.zenvevel.journeymap.ui.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvevel.journeymap.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user in with email and password. On success it posts the "startJourneyKey" fragment
 * result, on which MainActivity shows the start screen; on failure it shows the failure's message.
 */
public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        EditText email = root.findViewById(R.id.email);
        EditText password = root.findViewById(R.id.password);
        Button login = root.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields are read at click time, not when the view is inflated.
                FirebaseAuth.getInstance()
                        .signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                        .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "signed in " + task.getResult().getUser().getUid());
                                    // An empty Bundle: the key alone signals success, and the
                                    // listener registered for "startJourneyKey" on this same
                                    // FragmentManager receives it.
                                    getParentFragmentManager().setFragmentResult("startJourneyKey", new Bundle());
                                } else {
                                    // Shows the exception's message as it is, so the text shown
                                    // depends on the sign-in failure.
                                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
        return root;
    }
}
