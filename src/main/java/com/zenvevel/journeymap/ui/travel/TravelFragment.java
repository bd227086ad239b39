/*
 * Runs a step-by-step questionnaire whose steps come from a Firestore definition document and
 * whose answers are saved together as one Firestore document. Each resume reloads the definition,
 * then either restores a saved run named by the DocumentId argument and jumps to its stored step,
 * or starts a new run on the naming page. gotoStep(String) looks up a step, records it as current,
 * saves the whole run and picks a ViewFlipper page by the step's type; that page's fill method
 * builds a Result and wires its Next button. Next usually appends the Result to the run's answers
 * and calls gotoStep(Result), which picks the following step from the step's next map by the first
 * answer, or else by DEFAULT. journeyDef and journey must be loaded before any step is shown, and
 * currentStep and answerContext carry state from one page to the next.
 */
package com.zenvevel.journeymap.ui.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.zenvevel.greenway.views.CircleGroup;
import com.zenvevel.journeymap.MainActivity;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Journey;
import com.zenvevel.journeymap.datastore.JourneyDef;
import com.zenvevel.journeymap.datastore.Result;
import com.zenvevel.journeymap.datastore.Step;
import com.zenvevel.journeymap.ui.moment.AddEntryDialogFragment;
import com.zenvevel.journeymap.ui.moment.MomentDialogFragment;
import com.zenvevel.journeymap.views.CurrencyEditText;
import com.zenvevel.journeymap.views.CurrencySymbols;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Each page lives in one ViewFlipper and is reused from step to step, so the fill methods clear
 * their page's dynamic views and replace its Next listener before use; setOnClickListener keeps
 * only the newest listener, so a tap answers the step whose fill method ran last.
 */
public class TravelFragment extends Fragment {

    private final static String TAG = "TravelFragment";
    FirebaseFirestore db;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference myFirebaseRef;
    /**
     * Child indices must match the PAGE_ constants; child 0, which has no constant, is the naming
     * page shown by newJourney.
     */
    ViewFlipper flipper;
    View root;
    /**
     * Firestore id of this run's document in JourneyResults2; null means the run has not been
     * saved yet, so a resume starts a new run instead of loading one.
     */
    String documentId;
    /**
     * Set by getJourneyDefFromFB; its steps map is keyed by step id and read by gotoStep, so no
     * step can be shown before that read succeeds.
     */
    JourneyDef journeyDef;
    Journey journey;
    /**
     * The step on screen; null on the naming page and after gotoStep is given an id the definition
     * lacks.
     */
    Step currentStep;
    int currentSegment;
    String avatar="";
    private final static int RC_LOGIN = 1000;
    /**
     * Entry chosen on the last context step, set in fillContext's Next handler and copied into the
     * Results that later pages create. It keeps its value until another context answer replaces
     * it, and starts out null in every fragment instance, including one that restores a saved run.
     */
    String answerContext;

    /**
     * ViewFlipper child indices for the step pages; several step types share one page, as the
     * switch in gotoStep shows.
     */
    private static final int PAGE_MULTIPLECHOICE = 1;
    private static final int PAGE_YESNO = 2;
    private static final int PAGE_SINGLECHOICE = 3;
    private static final int PAGE_MESSAGE = 4;
    private static final int PAGE_LOADING = 5;
    private static final int PAGE_USERANSWER = 6;
    private static final int PAGE_RATING = 7;
    private static final int PAGE_SCALE = 8;
    private static final int PAGE_COSTS = 9;

    /**
     * Inflates the pages, reads the run id from the arguments and keeps the loading page up until
     * onResume's Firestore reads decide what to show. The naming page's Next stays disabled until
     * newJourney creates journey, because its handler writes the name into journey and then starts
     * the run at step S01.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_travel, container, false);
        Log.d(TAG, "public class TravelFragment extends Fragment {\n" +
                " onCreateView");
        db = FirebaseFirestore.getInstance();
        documentId = null;
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle;
        // a bundle without DocumentId yields null, which leads to a new run.
        documentId = requireArguments().getString("DocumentId", null);
        Log.d(TAG, "documentId = " + documentId);
        flipper = root.findViewById(R.id.mainflipper);
        flipper.setDisplayedChild(PAGE_LOADING);
        // Default-style date for the device locale, so the prefilled name is "Errand - " followed
        // by today's date.
        String currentDate = DateFormat.getDateInstance().format(new Date());
        EditText experience_name = root.findViewById(R.id.experience_name);
        experience_name.setText("Errand - " + currentDate);
        Button button = root.findViewById(R.id.next1Button);
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A failure here is printed rather than thrown, so the run still moves on to S01
                // with whatever name it already had.
                try {
                    journey.setJourneyName(experience_name.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                setScreenTitle();
                // Step ids are keys of journeyDef's steps map; every new run begins at S01.
                gotoStep("S01");
            }
        });
        FloatingActionButton moment = root.findViewById(R.id.moment_fab);
        moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A moment attaches to whatever step is current, so the name page, before any
                // step, opens none. Its result is added to the answers without changing pages
                // unless the step is a moment.
                if (currentStep != null)
                    showMomentDialog(currentStep);
            }
        });

        return root;
    }

    /**
     * Runs on every return to the foreground, not only the first, so the definition is fetched
     * again, and the run is then either reloaded from Firestore or, if it was never saved,
     * recreated from scratch on the naming page.
     */
    @Override
    public void onResume() {
        getJourneyDefFromFB();
        super.onResume();
    }

    /**
     * Shows the run's name in the activity's action bar; a host that is not an AppCompatActivity,
     * an absent action bar or a null journey ends in a caught exception and leaves the title as it
     * was.
     */
    void setScreenTitle() {
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(journey.getJourneyName() );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stamps the update time and writes the whole run to JourneyResults2 under documentId,
     * creating the id on first use. The write is asynchronous: callers go on at once and a failure
     * is only logged, and since each save sends the full state, the next successful save carries
     * everything again.
     */
    void saveJourney() {
        journey.setUpdateTime(Timestamp.now());

        // just generate a document id always
        if (documentId == null) {
            // From here on documentId is set for the rest of the fragment's life, and kept in
            // its arguments for a fragment recreated with the activity. Every later save
            // overwrites the same document.
            documentId = UUID.randomUUID().toString();
            requireArguments().putString("DocumentId", documentId);
        }

            // Add a new document with a generated ID
        if (documentId == null) {
            db.collection("JourneyResults2").add(journey)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.d(TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
                            documentId = documentReference.getId();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "DocumentSnapshot Error adding document", e);
                        }
                    });
        } else {
            // set replaces the stored document with the current journey rather than merging
            // fields, so after a successful write the stored copy matches memory.
            db.collection("JourneyResults2").document(documentId)
                    .set(journey)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot successfully written updated!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "DocumentSnapshot Error writing/updating document", e);
                        }
                    });
        }
    }

    /**
     * Opens the moment dialog as a child of this fragment and appends the Result it returns, sent
     * as JSON under the Result key, to the run's answers.
     */
    void showMomentDialog(Step step) {

        // Create the Dialog here
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        MomentDialogFragment displayDialog = MomentDialogFragment.newInstance(step);
        // The dialogs here all report under requestKey on the child fragment manager, and
        // registering a listener for a key replaces the one registered before, so whichever dialog
        // opened last decides how a result is handled.
        getChildFragmentManager().setFragmentResultListener("requestKey", this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, Bundle bundle) {
                        try {
                            String strJson;
                            if (bundle != null)
                                strJson = bundle.getString("Result", null);
                            else
                                strJson = null;
                            // A dialog closed without a result sends no JSON; nothing is appended,
                            // yet a moment step still advances below.
                            if (strJson != null) {
                                Gson gson = new Gson();
                                // Malformed JSON throws JsonSyntaxException, caught below, which
                                // also skips the append.
                                Result result = gson.fromJson(strJson, Result.class);
                                journey.getAnswers().add(result);
                                Log.d(TAG, "moment ended   ");


                            }

                        } catch (JsonSyntaxException jse) {
                            jse.printStackTrace();
                        }
                        // currentStep is read when the result arrives, not when the dialog opened,
                        // and a moment step advances by its DEFAULT entry only, since the result
                        // plays no part in routing. Example: a moment step with next {DEFAULT:
                        // S09} goes to S09 whatever was recorded.
                        if (currentStep.getType().equals("moment")) {
                            gotoStep(currentStep.getNext().get("DEFAULT"));
                        }
                    }
                });
        displayDialog.show(ft, "dialog");

    }

    /**
     * Starts an unsaved run: start time now, type and version copied from the definition, owner
     * set to the signed-in user's uid. FirebaseAuth.getCurrentUser returns null when nobody is
     * signed in, so a user must be signed in before this runs. Nothing is saved here; the first
     * save happens when the first step is shown.
     */
    private void newJourney() {
        journey = new Journey();
        journey.setStartTime(Timestamp.now());
        journey.setJourneyType(journeyDef.getJourneyType());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        journey.setUid(currentUser.getUid());
        journey.setVersion(journeyDef.getVersion());
        // The naming page's Next handler needs journey, which exists from here on.
        flipper.setDisplayedChild(0);
        Button button = root.findViewById(R.id.next1Button);
        button.setEnabled(true);
    }

    /**
     * Fetches the definition document EssentialErrand from JourneyDefs2 and, once it arrives,
     * restores or creates the run. An absent document or a failed read is only logged, so the
     * loading page stays on screen.
     */
    private void getJourneyDefFromFB() {
        Log.d(TAG, "getJourneyFromFB EssentialErrand started   ");
        DocumentReference docRef = db.collection("JourneyDefs2")
                .document("EssentialErrand");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "getJourneyFromFB EssentialErrand DocumentSnapshot data: " + document.getData());
                        journeyDef = document.toObject(JourneyDef.class);
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.type: " + journeyDef.getJourneyType());
                        // These log lines dereference step S01 and its next map, so the definition
                        // must contain S01 with a next map for the branch below to be reached.
                        Log.d(TAG, "getJourneyFromFB EssentialErrand get(S1).getIdent(): " + journeyDef.getSteps().get("S01").getIdent());
                        Log.d(TAG, "getJourneyFromFB EssentialErrand Step3: ");
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.getSteps().get(S1).getNext().size: " + journeyDef.getSteps().get("S01").getNext().size());
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.getSteps().get(S1).getNext().get(no): " + journeyDef.getSteps().get("S01").getNext().get("no"));
                        // documentId was read from the arguments in onCreateView or set by an
                        // earlier save in this instance.
                        if (documentId != null) {
                            getJourneyFromFB();
                        } else {
                            newJourney();
                        }
                    } else {
                        Log.d(TAG, "getJourneyFromFB No such document");
                    }
                } else {
                    Log.d(TAG, "getJourneyFromFB get failed with ", task.getException());
                }
            }
        });

    }

    /**
     * Reads the saved run, restores the title and shows its stored current step. A stored step of
     * DONE makes gotoStep call gotoDone at once, which stamps a new end time, saves and returns to
     * the start screen. An absent document or a failed read only logs, leaving the loading page
     * up.
     */
    private void getJourneyFromFB() {
        Log.d(TAG, "JourneyResults2   started   ");

        DocumentReference docRef = db.collection("JourneyResults2")
                .document(documentId);

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "JourneyResults2   DocumentSnapshot data: " + document.getData());
                        // Replaces any run already held in memory with the stored one.
                        journey = document.toObject(Journey.class);
                        setScreenTitle();
                        // The naming page is skipped; the run resumes at the step recorded by its
                        // last save, with its earlier answers already in place.
                        gotoStep(journey.getCurrentStep());
                    } else {
                        Log.d(TAG, "JourneyResults2 No such document");
                    }
                } else {
                    Log.d(TAG, "JourneyResults2 get failed with ", task.getException());
                }
            }
        });

    }

    /**
     * Picks the next step from currentStep's next map, keyed first by the Result's first answer
     * and then by DEFAULT. Example with next {yes: S05, no: S07, DEFAULT: S06}: answers [no] go to
     * S07, [maybe] finds no key and goes to S06, and empty answers throw
     * IndexOutOfBoundsException, which is swallowed, so they also go to S06.
     */
    void gotoStep(Result result) {
        Log.d(TAG, "gotoStep starting from " + currentStep.getIdent());
        String nextStep = null;
        try {
            // Keys must match exactly, including case and format; a rating answer is text such as
            // 4.0, so a rating step's map needs that exact key.
            nextStep = currentStep.getNext().get(result.getAnswers().get(0));
        } catch (Exception e) {
        }
        try {
            // With no DEFAULT entry either, gotoStep receives null and throws on stepId.equals;
            // the catch prints it and the current page stays as it is.
            gotoStep(nextStep != null ? nextStep : currentStep.getNext().get("DEFAULT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the run: marks it DONE with an end time, saves it and asks the host, which must be
     * MainActivity, to show its start screen.
     */
    void gotoDone() {
        journey.setCurrentStep("DONE");
        journey.setEndTime(Timestamp.now());
        saveJourney();
        ((MainActivity) getActivity()).showStartFragment();
    }

    /**
     * Order matters: DONE is handled before the map lookup, and the id is recorded and saved
     * before the null check, so an id absent from the steps map is still stored as the run's
     * current step while currentStep becomes null and no page changes. A null stepId throws at
     * equals.
     */
    void gotoStep(String stepId) {
        Log.d(TAG, "gotoStep stepID= " + stepId);
        // Otherwise the keyboard from a text page would stay open over the next page.
        hideSoftKeyBoard();
        if (stepId.equals("DONE")) { gotoDone(); return ;}

        currentStep = journeyDef.getSteps().get(stepId);
        journey.setCurrentStep(stepId);
        saveJourney();
        if (currentStep == null) {
            return;
        }

        // A type not listed here changes no page, though the step has already been saved as
        // current; a null type throws, as a switch on a String does.
        switch (currentStep.getType()) {
            case "rating5":
                flipper.setDisplayedChild(PAGE_RATING);
                fillRating();
                break;
            case "yesNo":
                flipper.setDisplayedChild(PAGE_YESNO);
                fillYesNo();
                break;
            // Asks the yes/no question only while entries from step S04's answers remain unchosen
            // by context steps; once getStepContext is empty the question is skipped by routing a
            // new Result through gotoStep(Result), which falls back to DEFAULT when that Result
            // yields no matching first answer.
            case "nextContext":
                flipper.setDisplayedChild(PAGE_YESNO);
                if(getStepContext().size() > 0)
                    fillYesNo();
                else
                    gotoStep(new Result());
                break;
            case "costs":
                flipper.setDisplayedChild(PAGE_COSTS);
                fillCosts();
                break;
            case "singleChoice":
                flipper.setDisplayedChild(PAGE_SINGLECHOICE);
                fillSingleChoice();
                break;
            // Shares the single-choice page with singleChoice but lists the entries left by
            // getStepContext instead of the step's own choices.
            case "context":
                flipper.setDisplayedChild(PAGE_SINGLECHOICE);
                fillContext();
                break;
            // No page change; the moment dialog opens over the page already showing, and its
            // result listener advances the run.
            case "moment":
                stepMoment();
                break;
            // multipleChoice and multipleSelect are handled identically.
            case "multipleChoice":
                flipper.setDisplayedChild(PAGE_MULTIPLECHOICE);
                fillMultipleChoice();
                break;
            case "multipleSelect":
                flipper.setDisplayedChild(PAGE_MULTIPLECHOICE);
                fillMultipleChoice();
                break;
            case "message":
                flipper.setDisplayedChild(PAGE_MESSAGE);
                fillMessage();
                break;
            case "scale5":
                flipper.setDisplayedChild(PAGE_SCALE);
                fillScale();
                break;
            case "userAnswer":
                flipper.setDisplayedChild(PAGE_USERANSWER);
                fillUserAnswer() ;
                break;
        }

    }

    void stepMoment() {
        showMomentDialog(currentStep);
    }

    /**
     * Fills the multiple-choice page: one checkbox per choice, a free-text row when hasOther is
     * set, and a Next handler that records every checked box plus any text still in the field. A
     * required step with nothing checked or typed shows an alert and re-enables Next; otherwise
     * the Result is appended and routed by its first answer, which is the first checked box in
     * list order.
     */
    void fillMultipleChoice() {
        // One Result per visit, captured by this visit's handlers; Next is disabled on tap and
        // re-enabled only when nothing was recorded, so a second tap while it is disabled does
        // nothing.
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        NestedScrollView list_scrollview = root.findViewById(R.id.list_scrollview);

        FrameLayout fl = root.findViewById(R.id.multiplechoice);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        LinearLayout hasOtherContainer = fl.findViewById(R.id.hasOther);
        if (currentStep.hasOther) {
            hasOtherContainer.setVisibility(View.VISIBLE);
        } else {
            hasOtherContainer.setVisibility(View.INVISIBLE);
        }
        EditText entryText = fl.findViewById(R.id.entryText);
        entryText.setText("");
        ResourcesCompat.getFont(getContext(), R.font.sourcesanspro);
        LinearLayout cbContainer = fl.findViewById(R.id.cbContainer);
        // The page is reused by every multiple-choice step, so the previous step's checkboxes are
        // removed first.
        cbContainer.removeAllViews();
        for (String choice : currentStep.getChoices()) {
            View cbObjectView = getActivity().getLayoutInflater().inflate(R.layout.base_checkbox_object, null, false);
            AppCompatCheckBox checkBox = cbObjectView.findViewById(R.id.cb);
            checkBox.setText(choice);
            if (cbContainer != null) {
                cbContainer.addView(checkBox);
            }
        }
        Button cb_nextButton = fl.findViewById(R.id.cb_nextButton);
        cb_nextButton.setEnabled(true);
        cb_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_nextButton.setEnabled(false);
                currentStep.getSelections().clear();
                for (int i = 0; i < cbContainer.getChildCount(); i++) {
                    View object = cbContainer.getChildAt(i);
                    if (object instanceof CheckBox) {
                        if (((CheckBox) object).isChecked()) {
                            String selection = (String) ((CheckBox) object).getText();
                            if (selection != null && selection.length() > 0)
                                answer.getAnswers().add(selection);
                            Log.d(TAG, "checkbox checked addiung = " + ((CheckBox) object).getText());
                        }
                    }
                }
                // Text left in the field counts as one more answer without becoming a checkbox.
                // Example: Milk checked and Bread typed but not confirmed gives [Milk, Bread]; if
                // Bread was confirmed with Done it became a checked box and the field was emptied,
                // so it is counted once.
                try {
                    String text = entryText.getText().toString();
                    if (text != null && text.length() > 0) {
                        answer.getAnswers().add(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An optional step may pass with an empty Result, which then routes by DEFAULT.
                if (answer.getAnswers().size() == 0 && currentStep.isRequired()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Incomplete")
                            .setMessage("You must supply at least one answer")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    cb_nextButton.setEnabled(true);
                } else {
                    journey.getAnswers().add(answer);
                    gotoStep(answer);
                }
            }
        });
        entryText.setText("");
        AppCompatCheckBox enableText = fl.findViewById(R.id.entryTextCheckbox);
        enableText.setChecked(false);
        // Done turns the typed text into a checked checkbox at the end of the list, clears the
        // field and scrolls toward the bottom; it consumes the action even when the field is
        // empty, in which case nothing is added. Other actions return false and keep their default
        // handling.
        entryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        String text = entryText.getText().toString();
                        if (text != null && text.length() > 0) {
                            View cbObjectView = getActivity().getLayoutInflater().inflate(R.layout.base_checkbox_object, null, false);
                            AppCompatCheckBox checkBox = cbObjectView.findViewById(R.id.cb);
                            checkBox.setText(text);
                            checkBox.setChecked(true);
                            if (cbContainer != null) {
                                cbContainer.addView(checkBox);
                                cbContainer.invalidate();
                                list_scrollview.scrollTo(0, list_scrollview.getBottom());
                            }
                            entryText.setText("");
                            hideSoftKeyBoard();
                        }
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fills the free-text page: Next stores the field's text as the single answer, and an IME
     * Next, Previous or Done action submits through the same Next handler.
     */
    void fillUserAnswer() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.useranswer);
        Button ua_nextButton = fl.findViewById(R.id.ua_nextButton);
        ua_nextButton.setEnabled(true);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        EditText entry = fl.findViewById(R.id.entryText);
        entry.setText("");
        entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The non-short-circuit | on booleans gives the same result as || here.
                if (actionId == EditorInfo.IME_ACTION_NEXT | actionId == EditorInfo.IME_ACTION_PREVIOUS | actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "user entered " + entry.getText().toString());
                    View entryview = getActivity().getLayoutInflater().inflate(R.layout.basetext_x_object, null, false);
                    TextView tb = entryview.findViewById(R.id.tb);
                    tb.setText(entry.getText().toString());
                    tb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Log.d(TAG, "tapped  " + ((TextView) v).getText().toString());

                            v.setVisibility(View.GONE);
                        }
                    });
                    // The typed text is submitted as the answer, as Next would.
                    ua_nextButton.performClick();
                    // Cleared after the click handler has already read and stored the text.
                    entry.setText("");
                    return true;
                }
                return false;
            }
        });
        ua_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ua_nextButton.setEnabled(false);
                // Only a zero-length field counts as empty, so a single space passes a required
                // step and is stored as the answer.
                if (entry.getText().toString().isEmpty() && currentStep.isRequired()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Incomplete")
                            .setMessage("You must supply some text")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    ua_nextButton.setEnabled(true);
                } else {
                   answer.getAnswers().add(entry.getText().toString());
               journey.getAnswers().add(answer);
                   gotoStep(answer);
                }
            }
        });
    }

   /**
    * Builds a tag list on the free-text page: each entry typed with an IME action or added through
    * the entry dialog becomes a tappable text view placed by a Flow helper, tapping an entry hides
    * it, and Next records every visible text view in the container. A required step with none left
    * shows an alert and re-enables Next.
    */
   void fillTagCloud() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.useranswer);
        Button ua_nextButton = fl.findViewById(R.id.ua_nextButton);
      TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        EditText entry = fl.findViewById(R.id.entryText);
        entry.setText("");
        ConstraintLayout cluser = fl.findViewById(R.id.cluser);
        Flow flow = fl.findViewById(R.id.flow);
       // remove previous entries, keeping the first child
       try {
           // Removing from the last index down keeps the lower indices stable; with four children
           // it removes indices 3, 2 and 1 and keeps index 0.
           if (cluser.getChildCount() > 1) {
               for (int i = cluser.getChildCount() - 1; i > 0; i--) {
                   cluser.removeView( cluser.getChildAt(i) );
               }
           }
       } catch (Exception e) { e.printStackTrace();}

        entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT | actionId == EditorInfo.IME_ACTION_PREVIOUS | actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "user enteresed " + entry.getText().toString());
                    View entryview = getActivity().getLayoutInflater().inflate(R.layout.basetext_x_object, null, false);
                    TextView tb = entryview.findViewById(R.id.tb);
                    tb.setText(entry.getText().toString());
                    tb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Log.d(TAG, "tapped  " + ((TextView) v).getText().toString());

                            v.setVisibility(View.GONE);
                        }
                    });
                    entry.setText("");
                    // Flow places views by id, so each new entry needs a unique id before it is
                    // referenced.
                    tb.setId(View.generateViewId());
                    Log.d(TAG, "tb.getId() = " + tb.getId());
                    int[] ids = flow.getReferencedIds();

                    // Grows the referenced-id array by one: ids [a, b] become [a, b, new].
                    int[] addids = new int[ids.length + 1];
                    for (int i = 0; i < ids.length; i++) {
                        addids[i] = ids[i];
                    }
                    addids[ids.length] = tb.getId();
                    flow.setReferencedIds(addids);

                    cluser.addView(entryview);
                  return true;
                }
                return false;
        }
        });

       Button newEntry = fl.findViewById(R.id.addEntryButton);
       newEntry.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Create the Dialog here
               final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
               AddEntryDialogFragment displayDialog = AddEntryDialogFragment.newInstance("Enter Text", "");
               // Registered with the activity as lifecycle owner, so the listener stays active for
               // the activity's lifetime rather than this fragment's; sharing requestKey, it
               // replaces any listener the moment or other entry dialogs set.
               getChildFragmentManager().setFragmentResultListener("requestKey", getActivity(),
                       new FragmentResultListener() {
                           @Override
                           public void onFragmentResult(@NonNull String requestKey, Bundle bundle) {
                               Log.d(TAG, "requestKey=" + requestKey);

                               try {
                                   String newEntryText;
                                   if (bundle != null) {
                                       newEntryText = bundle.getString("newEntry", null);
                                   } else {
                                       newEntryText = null;
                                   }
                                   // A dialog closed without text adds nothing.
                                   if (newEntryText != null) {
                                       LayoutInflater inflater = getActivity().getLayoutInflater();
                                       View entryview = inflater.inflate(R.layout.basetext_x_object, null, false);
                                       TextView tb = entryview.findViewById(R.id.tb);

                                       tb.setText(newEntryText);
                                       tb.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(final View v) {
                                               Log.d(TAG, "tapped  " + ((TextView) v).getText().toString());

                                               v.setVisibility(View.GONE);
                                           }
                                       });
                                       tb.setId(View.generateViewId());


                                       Log.d(TAG, "tb.getId() = " + tb.getId());
                                       int[] ids = flow.getReferencedIds();

                                       int[] addids = new int[ids.length + 1];
                                       for (int i = 0; i < ids.length; i++) {
                                           addids[i] = ids[i];
                                       }
                                       addids[ids.length] = tb.getId();
                                       flow.setReferencedIds(addids);

                                       cluser.addView(entryview);
                                   }


                               } catch (JsonSyntaxException jse) {
                                   jse.printStackTrace();
                               }

                           }
                       });
               displayDialog.show(ft, "dialog");
           }
       });



        ua_nextButton.setEnabled(true);
        ua_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // build the answers from the Cluser

                ua_nextButton.setEnabled(false);

                int i;
                for (i = 0; i < cluser.getChildCount(); i++) {
                    View catview = cluser.getChildAt(i);
                    // Only direct children that are TextViews and still visible count, so entries
                    // hidden by a tap drop out of the answer.
                    if (catview instanceof TextView) {
                        if (catview.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "tapped still counts  " + ((TextView) catview).getText().toString());
                            answer.getAnswers().add(((TextView) catview).getText().toString());
                        }
                    }
                }

                if (answer.getAnswers().size() == 0 && currentStep.isRequired()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Incomplete")
                            .setMessage("You must supply at least one answer")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    ua_nextButton.setEnabled(true);
                } else {
                    journey.getAnswers().add(answer);
                    gotoStep(answer);
                }
            }
        });
    }

    void showAddEntry(String title, String label, Flow flow) {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        AddEntryDialogFragment displayDialog = AddEntryDialogFragment.newInstance(title, label);
        // Sharing requestKey, this registration replaces the listener any other dialog here set on
        // the child fragment manager.
        getChildFragmentManager().setFragmentResultListener("requestKey", this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, Bundle bundle) {
                        if (bundle != null) {
                            try {
                                bundle.getString("Result", null);
                            } catch (JsonSyntaxException jse) {
                                jse.printStackTrace();
                            }
                        }
                    }
                });
        displayDialog.show(ft, "dialog");
    }

    /**
     * Shows a message with no input; Next adds no Result to the run and routes an answerless
     * Result, which goes by DEFAULT.
     */
    void fillMessage() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.message);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        // The pattern matches a backslash followed by the letter n, so definition text that stores
        // that two-character escape is shown with real line breaks.
        question.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));
        Button msg_nextButton = fl.findViewById(R.id.msg_nextButton);
        msg_nextButton.setEnabled(true);
        msg_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_nextButton.setEnabled(false);
                gotoStep(answer);
            }
        });
    }

    /**
     * Fills the rating page: the bar is reset to zero on each visit, a required step refuses zero,
     * and the answer is the rating as text.
     */
    void fillRating() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.ratingroot);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));
        RatingBar ratingBar = fl.findViewById(R.id.rating);
        ratingBar.setRating(0);
        Button rat_nextButton = fl.findViewById(R.id.rat_nextButton);
        rat_nextButton.setEnabled(true);
        rat_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Rating is :" + ratingBar.getRating());
                rat_nextButton.setEnabled(false);
                if (ratingBar.getRating() == 0 && currentStep.isRequired()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Incomplete")
                            .setMessage("You must supply a rating")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    rat_nextButton.setEnabled(true);
                } else {
                    // Concatenating a float gives text like 3.0 or 3.5, not 3, so next-map keys
                    // for rating steps must use that form; an optional step left at zero records
                    // 0.0.
                    answer.getAnswers().add("" + ratingBar.getRating());
                    journey.getAnswers().add(answer);
                    gotoStep(answer);
                }
            }
        });
    }

    /**
     * Text of the scale cell tapped last, or null until one is tapped on the current visit.
     */
    String lastRating;
    /**
     * Shared by all five cells: clears every cell's highlight, then highlights the tapped one and
     * remembers its text, so at most one cell is highlighted. The scale_ fields it uses are
     * assigned in fillScale before the listener is attached.
     */
    private View.OnClickListener scaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "clicked on moodCells " + v.getTag());
            scale_1.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_2.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_3.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_4.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_5.setBackgroundColor(getResources().getColor(R.color.Transparent));

            v.setBackgroundColor(getResources().getColor(R.color.DeepSkyBlue));
            lastRating = ((TextView) v).getText().toString();
        }
    };

    TextView scale_1;
    TextView scale_2;
    TextView scale_3;
    TextView scale_4;
    TextView scale_5;

    /**
     * Fills the five-point scale: the step's first two choices label the ends, and Next records
     * the tapped cell's text if there is one. No required check applies, so Next with nothing
     * tapped appends an answerless Result that routes by DEFAULT.
     */
    void fillScale() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.scaleroot);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        TextView leftLabel = fl.findViewById(R.id.scale_left);
        TextView rightLabel = fl.findViewById(R.id.scale_right);
        // Fewer than two choices throws here; the catch prints it and any label not set keeps its
        // text from an earlier step.
        try {
            leftLabel.setText(currentStep.getChoices().get(0));
            rightLabel.setText(currentStep.getChoices().get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        question.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));

        scale_1 = fl.findViewById(R.id.scale_1);
        scale_2 = fl.findViewById(R.id.scale_2);
        scale_3 = fl.findViewById(R.id.scale_3);
        scale_4 = fl.findViewById(R.id.scale_4);
        scale_5 = fl.findViewById(R.id.scale_5);
        scale_1.setOnClickListener(scaleListener);
        scale_2.setOnClickListener(scaleListener);
        scale_3.setOnClickListener(scaleListener);
        scale_4.setOnClickListener(scaleListener);
        scale_5.setOnClickListener(scaleListener);
        // Highlights and the pick are cleared on each visit so the previous step's pick does not
        // show or count.
        lastRating = null;
        scale_1.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_2.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_3.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_4.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_5.setBackgroundColor(getResources().getColor(R.color.Transparent));
        Button scale_nextButton = fl.findViewById(R.id.scale_nextButton);
        scale_nextButton.setEnabled(true);
        scale_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scale_nextButton.setEnabled(false);
                if (lastRating != null)
                    answer.getAnswers().add(lastRating);
                journey.getAnswers().add(answer);
                gotoStep(answer);
            }
        });
    }

    /**
     * Fills the yes/no page with the CircleGroup control: reset on each visit, Next disabled until
     * a value is circled, and the circled value recorded as the answer that routing keys on.
     */
    void fillYesNo() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.yesno);
        Button yn_nextButton = fl.findViewById(R.id.yn_nextButton);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        CircleGroup yesnoRadio = fl.findViewById(R.id.yesnochoice);
        // Clears the value circled on the previous yes/no step, since the page is shared.
        yesnoRadio.reset();
        yesnoRadio.setCustomEventListener(new CircleGroup.OnCustomEventListener() {
            @Override
            public void onCircled(String note) {
                yn_nextButton.setEnabled(true);
            }

            @Override
            public void onCleared(String note) {

            }
        });
        // Disabled after the listener is set, so Next stays off until onCircled enables it.
        yn_nextButton.setEnabled(false);
        yn_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yn_nextButton.setEnabled(false);
                String choice = yesnoRadio.getValue();
                answer.getAnswers().add(choice);
                journey.getAnswers().add(answer);
                Log.d(TAG, "YesNo chose " + choice);
                gotoStep(answer);
            }
        });
    }

    void fillYesNoRADIO() {
        FrameLayout fl;
        final Result answer = new Result(currentStep);
        fl = root.findViewById(R.id.yesno);

        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());

        Button yn_nextButton = fl.findViewById(R.id.yn_nextButton);
        yn_nextButton.setEnabled(true);
        yn_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yn_nextButton.setEnabled(false);
                if (((RadioButton) fl.findViewById(R.id.radio_yes)).isChecked()) {
                    answer.getAnswers().add("Yes");
                }
                if (((RadioButton) fl.findViewById(R.id.radio_no)).isChecked()) {
                    answer.getAnswers().add("No");
                }
                journey.getAnswers().add(answer);
                Log.d(TAG, " ");
                gotoStep(answer);
            }
        });
    }

    /**
     * Fills the single-choice page with the entries left by getStepContext. Next stores the picked
     * text as both the answer and the run's answerContext, so the Results of later pages carry it.
     * A required step with no pick shows an alert and re-enables Next.
     */
    void fillContext() {
        Log.d(TAG, "fillContext fillSingleChoice started " + currentStep.stage);
        Result answer = new Result(currentStep);
        FrameLayout fl = root.findViewById(R.id.singlechoice);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        Typeface font = ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        RadioGroup rbContainer = fl.findViewById(R.id.rbContainer);
        rbContainer.removeAllViews();
        Button newEntry = fl.findViewById(R.id.addEntryButton);
        if (currentStep.hasOther) {
            newEntry.setVisibility(View.VISIBLE);
        } else {
            newEntry.setVisibility(View.INVISIBLE);
        }
        // Recomputed from the run's answers on each visit, so entries chosen on earlier context
        // steps are already gone.
        ArrayList<String> contextChoices = getStepContext();


            for (String choice : contextChoices) {
                Log.d(TAG, "fillSingleChoice " + choice);
                // Buttons built in code get their styling from this theme wrapper, as no layout
                // supplies it.
                RadioButton button = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.Theme_JourneyMap_NoActionBar));
                button.setText(choice);
                button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                button.setTypeface(font);
                if (rbContainer != null) {
                    rbContainer.addView(button);
                }
            }


        Button cb_nextButton = fl.findViewById(R.id.cb_nextButton);
        cb_nextButton.setEnabled(true);
        cb_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_nextButton.setEnabled(false);
                int checkedRadioButtonId = rbContainer.getCheckedRadioButtonId();
                // With nothing checked the id is View.NO_ID and findViewById returns null, leaving
                // the answer empty.
                RadioButton selected = fl.findViewById(checkedRadioButtonId);
                if (selected != null) {
                    // Set before validation and only when a button is checked, so the new context
                    // applies to the Results created from here on.
                    answerContext =  (String) selected.getText();
                    answer.setContext(answerContext);
                    answer.getAnswers().add(answerContext);
                }
                if (answer.getAnswers().size() == 0 && currentStep.isRequired()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Incomplete")
                            .setMessage("You must choose at least one answer")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    cb_nextButton.setEnabled(true);
                } else {
                    journey.getAnswers().add(answer);
                    gotoStep(answer);
                }

            }
        });
    }
    /**
     * Fills the costs page with one labelled currency field per choice. Next records one text per
     * choice, made of the label, a colon and a space, then the field's text, and appends it with
     * no required check. Example: choices Fuel and Parking give answers starting Fuel: and
     * Parking:, each followed by what its field shows.
     */
    void fillCosts() {
        Log.d(TAG, "fillCosts started");
        // Holds the fields in the order of getChoices, so Next can pair each choice with its field
        // by index.
        ArrayList<CurrencyEditText> costFields = new ArrayList<>() ;
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.costs);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        LinearLayout costContainer = fl.findViewById(R.id.costContainer);
        // Rows from the previous costs step are removed first.
        costContainer.removeAllViews();

        for (String choice : currentStep.getChoices()) {
            Log.d(TAG, "fillCosts " + choice);
            View costObjectView = getActivity().getLayoutInflater().inflate(R.layout.base_cost_object, null, false);
            TextView tv = costObjectView.findViewById(R.id.tv);
            tv.setText(choice);

            CurrencyEditText entryCost = costObjectView.findViewById(R.id.entryCost);
            costFields.add(entryCost);
            entryCost.setCurrency(CurrencySymbols.USA);
            entryCost.setDelimiter(false);
            entryCost.setSpacing(false);
            entryCost.setDecimals(true);
            entryCost.setSeparator(".");
            if (costContainer != null) {
                costContainer.addView(costObjectView);
            }
        }
        Button costs_nextButton = fl.findViewById(R.id.costs_nextButton);
        costs_nextButton.setEnabled(true);

        costs_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "costs_nextButton started");
                costs_nextButton.setEnabled(false);
                for (int i = 0; i < currentStep.getChoices().size(); i++) {
                    String info = currentStep.getChoices().get(i) + ": " + costFields.get(i).getText().toString() ;
                    answer.getAnswers().add( info);
                }
                journey.getAnswers().add(answer);
                gotoStep(answer);
            }
        });

    }

    /**
     * Fills the single-choice page with the step's choices and, when hasOther is set, an add-entry
     * button that appends a new choice and checks it. Next appends the Result only when a button
     * is checked, with its text as the answer, and routes either way; with nothing checked, the
     * empty Result routes by DEFAULT and is not kept in the run.
     */
    void fillSingleChoice() {
        Log.d(TAG, "fillSingleChoice started");
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        FrameLayout fl = root.findViewById(R.id.singlechoice);
        TextView stage = fl.findViewById(R.id.title);
        stage.setText(currentStep.getStage());
        TextView question = fl.findViewById(R.id.question);
        question.setText(currentStep.getQuestion());
        Typeface font = ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        RadioGroup rbContainer = fl.findViewById(R.id.rbContainer);
        rbContainer.removeAllViews();
        for (String choice : currentStep.getChoices()) {
            Log.d(TAG, "fillSingleChoice " + choice);
            RadioButton button = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.Theme_JourneyMap_NoActionBar));
            button.setText(choice);
            button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            button.setTypeface(font);
            if (rbContainer != null) {
                rbContainer.addView(button);
            }
        }
        Button newEntry = fl.findViewById(R.id.addEntryButton);
        if (currentStep.hasOther) {
            newEntry.setVisibility(View.VISIBLE);
        } else {
            newEntry.setVisibility(View.INVISIBLE);
        }
        newEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create the Dialog here
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                AddEntryDialogFragment displayDialog = AddEntryDialogFragment.newInstance("Enter Text", "");
                // Activity as lifecycle owner and the shared requestKey, as with the other entry
                // dialogs.
                getChildFragmentManager().setFragmentResultListener("requestKey", getActivity(),
                        new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(@NonNull String requestKey, Bundle bundle) {
                                Log.d(TAG, "requestKey=" + requestKey);
                                try {
                                    String newEntryText;
                                    if (bundle != null)
                                        newEntryText = bundle.getString("newEntry", null);
                                    else
                                        newEntryText = null;
                                    Log.d(TAG, "newEntryText=" + newEntryText);
                                    if (newEntryText != null) {
                                        RadioButton button = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.Theme_JourneyMap_NoActionBar));
                                        button.setText(newEntryText);
                                        button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                                        button.setTypeface(font);
                                        if (rbContainer != null) {
                                            rbContainer.addView(button);
                                        }
                                        // Clears the old pick so the added entry becomes the
                                        // selection Next will read.
                                        rbContainer.clearCheck();
                                        button.setChecked(true);
                                        rbContainer.invalidate();
                                    }
                                } catch (JsonSyntaxException jse) {
                                    jse.printStackTrace();
                                }

                            }
                        });
                displayDialog.show(ft, "dialog");
            }
        });
        Button cb_nextButton = fl.findViewById(R.id.cb_nextButton);
        cb_nextButton.setEnabled(true);
        cb_nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_nextButton.setEnabled(false);
                int checkedRadioButtonId = rbContainer.getCheckedRadioButtonId();
                RadioButton selected = fl.findViewById(checkedRadioButtonId);
                if (selected != null) {
                    answer.getAnswers().add((String) selected.getText());
                    journey.getAnswers().add(answer);
                }
                gotoStep(answer);
            }
        });
    }

    /**
     * Collects the answers of every Result whose ident is S04, in order, then removes one
     * occurrence of the first answer of each context Result. Example: S04 answers [Bank, Pharmacy,
     * Post office] and one context answer Pharmacy leave [Bank, Post office].
     */
    private ArrayList<String> getStepContext() {
        ArrayList<String> result = new ArrayList<>();
        for (Result theResult : journey.getAnswers()) {
            if (theResult.getIdent() != null) {
                if (theResult.getIdent().equals("S04")) {
                    result.addAll(theResult.getAnswers());
                }
            }
        }
        try {
            for (Result theResult : journey.getAnswers())
                // A context result without an answer uses no place.
                if (theResult.getType().equals("context") && !theResult.getAnswers().isEmpty()) {
                    // remove(Object) drops only the first match, so an entry listed twice in S04
                    // needs two context picks to vanish. A Result with a null type throws here;
                    // the catch ends the loop early, and later picks stay in the list.
                    result.remove(theResult.getAnswers().get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Moves the flipper one page on with no step logic; ViewAnimator wraps past the last child
     * back to child 0.
     */
    void gotoNext() {
        flipper.setDisplayedChild(flipper.getDisplayedChild() + 1);
    }

    /**
     * Hides the keyboard for the focused view; with no focused view getCurrentFocus returns null,
     * and that exception, like one from a fragment with no activity, is caught and printed.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        0
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
