/*
 * Shows the start screen. On each resume it asks Firestore's JourneyResults2 collection for the
 * current user's journeys whose endTime is null, and adds one tappable "Resume" row per result to
 * the continueJ container. Tapping a row or the new-journey button posts a fragment result under
 * the key startJourneyKey, carrying the tapped view's tag as the document id, to whatever listener
 * the parent fragment manager holds. onCreateView must run before fetchLastJourney, because it
 * binds the views and the db handle that the query callback uses.
 */
package com.zenvevel.journeymap.ui.start;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvevel.journeymap.MainActivity;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Journey;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StartFragment extends Fragment{
    private static final String TAG = "StartFragment";

    /**
     * Bundle key whose saved-state value is only logged.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Set in onCreateView and used by fetchLastJourney for every query.
     */
    FirebaseFirestore db;
    ViewFlipper flipper;

    /**
     * Label shown only when the last query succeeded with at least one unfinished journey.
     */
    TextView oldm;
    String documentId;
    /**
     * Container for the resume rows, emptied before each successful query's rows are added.
     */
    LinearLayout continueJ;
    /**
     * Disabled until a query succeeds; its tag is passed to gotoTravel as the document id.
     */
    Button newButton;


    public StartFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static StartFragment newInstance() {
        StartFragment fragment = new StartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false so the fragment manager, not the inflater, attaches the view to the
        // container.
        View root = inflater.inflate(R.layout.fragment_start, container, false);
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState=" + savedInstanceState.getString(ARG_PARAM1));
        }
        db = FirebaseFirestore.getInstance();
        documentId=null;

        continueJ = root.findViewById(R.id.continueJ) ;
        oldm=root.findViewById(R.id.oldm);
        oldm.setVisibility(View.INVISIBLE);
        flipper=root.findViewById(R.id.mainflipper);
        // Starts on the flipper's first child.
        flipper.setDisplayedChild(0);
        newButton=root.findViewById(R.id.newButton);
        // Kept disabled until fetchLastJourney's query completes successfully.
        newButton.setEnabled(false);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "ImageButton docid=="+v.getTag());
                gotoTravel((String)v.getTag());
            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs the query on every return to the foreground, so the rows reflect journeys started or
     * finished elsewhere.
     */
    @Override
    public void onResume() {
        fetchLastJourney();
        super.onResume();
    }

    /**
     * Queries unfinished journeys for the signed-in user and rebuilds the resume rows from the
     * results.
     */
    public void fetchLastJourney(){
        Log.d(TAG, "fetchLastJourney started");
        db.collection("JourneyResults2");
        // Get the current authenticated user.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // uid is null when no user is signed in, and that null is passed into the uid filter as it
        // is.
        final String uid = (user != null) ? user.getUid() : null;
        // Unfinished journeys of this user have no endTime
        db.collection("JourneyResults2")
                .whereEqualTo("endTime", null)
                .whereEqualTo("uid", uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query is logged as 0 results.
                        Log.d(TAG, "fetchLastJourney # results => " + (task.isSuccessful() ? task.getResult().size() : 0));
                        // Any failure hides the label as well, even if earlier rows had been
                        // shown.
                        if(!task.isSuccessful() || task.getResult().size()==0)
                            oldm.setVisibility(View.INVISIBLE);
                        else
                            oldm.setVisibility(View.VISIBLE);

                        if (task.isSuccessful()) {
                            // Cleared as each query completes, so that repeated resumes do not
                            // stack duplicate rows.
                            continueJ.removeAllViews();
                            // Each matching document becomes one row, its fields mapped onto a
                            // Journey.
                            for (QueryDocumentSnapshot document : task.getResult()){
                                String docId=document.getId();
                                Journey journey=document.toObject(Journey.class);
                                addContinueJourney(journey.getJourneyName(), docId);
                                Log.d(TAG, "fetchLastJourney " + document.getId() + " => " + document.getData());
                            }
                            // Enabled after any successful query, including one with zero results.
                            newButton.setEnabled(true);
                        } else {
                            Log.d(TAG, "fetchLastJourney Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Inflates one "Resume" row for a journey and adds it to continueJ on the UI thread.
     */
    public void addContinueJourney(String title, String docid){
        Log.d(TAG, "addContinueJourney =="+title+", "+docid);
        // Rows are added only while the fragment is attached; a query that completes after it
        // left adds none.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        // With a null parent the layout's root parameters are dropped, and addView
                        // then gives the row the container's defaults.
                        View theInflatedView = inflater.inflate(R.layout.start_journey_textview, null);
                        TextView tv= theInflatedView.findViewById(R.id.journeyname) ;
                        // A title of "Coast" gives the text "Resume Coast".
                        tv.setText("Resume "+title);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        // The tag carries the document id, so the click listener can read it back
                        // from the view.
                        tv.setTag(docid);
                        tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.d(TAG, "Old docid=="+v.getTag());
                                gotoTravel((String)v.getTag());
                            }
                        });
                        continueJ.addView(tv);
                    }
                }
        );
    }

    public void showMomentDialog(){
        Log.d(TAG, "showMomentDialog ");
    }
    /**
     * Requires the fragment to be attached to a MainActivity; otherwise the cast or the call
     * throws.
     */
    void gotoExp(){
        MainActivity activity = (MainActivity) getActivity();
        activity.showDeliveryFragment();
    }
    /**
     * Only posts the result; the listener registered for "startJourneyKey" on the parent fragment
     * manager does the navigation.
     */
    void gotoTravel(String docId) {
        Bundle result = new Bundle();
        result.putString("DocumentId", docId);
        getParentFragmentManager().setFragmentResult("startJourneyKey", result);
        Log.d(TAG, "just setFragmentResult  ");
    }
}
