/*
 * Drives MainActivity under Robolectric through the journey, backed by the in-memory Firestore and
 * local sign-in. Each test signs in a new user, launches the activity, and reaches a step by
 * pressing New on the start screen, then the first page's Next, then calling gotoStep. The helpers
 * read the current page from TravelFragment's flipper and tap its buttons. They idle the main
 * looper so that posted work and Task listeners run. Answers are read both from the journey in
 * memory and from the stored JourneyResults2 document.
 */
package com.zenvevel.journeymap.ui.travel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenvevel.greenway.views.CircleGroup;
import com.zenvevel.greenway.views.LayoutTraverser;
import com.zenvevel.journeymap.MainActivity;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Journey;
import com.zenvevel.journeymap.datastore.Result;
import com.zenvevel.journeymap.ui.start.StartFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The journey as MainActivity runs it: a signed-in user, the start screen, and each step page of
 * the shipped "EssentialErrand" definition.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelFragmentTest {

    /**
     * Kept so that resumeReopensAtTheStoredStep can recreate the activity, after which activity is
     * replaced by the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void signInAndLaunch() {
        // Sign-in comes before setup so the start screen's query already has a user. The random
        // email gives a new uid per test, so journeys that earlier tests left in the process-wide
        // store are not listed.
        signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the start screen's pending query listeners before any test looks at it.
        idle();
    }

    private static void signIn() {
        // The returned Task is ignored because the sign-in sets the current user before returning.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(UUID.randomUUID() + "@example.org", "secret");
    }

    private static void idle() {
        // Runs every main-looper message that is due now without moving the clock, so delayed
        // messages stay queued.
        shadowOf(getMainLooper()).idle();
    }

    private Fragment shown() {
        // This is whichever fragment the container holds, so travel() throws ClassCastException
        // while the start screen is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private TravelFragment travel() {
        return (TravelFragment) shown();
    }

    private View page() {
        // Ids are looked up only inside the flipper's current page, because several pages share
        // ids such as cb_nextButton.
        return travel().flipper.getCurrentView();
    }

    private void tap(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    private List<String> answers() {
        // The last Result is the latest answer; with no answers this throws
        // IndexOutOfBoundsException.
        List<Result> results = travel().journey.getAnswers();
        return results.get(results.size() - 1).getAnswers();
    }

    private Journey stored(String documentId) {
        // getResult works at once because the Task is already complete, and toObject gives null
        // for a document never stored.
        return FirebaseFirestore.getInstance().collection("JourneyResults2").document(documentId)
                .get().getResult().toObject(Journey.class);
    }

    private void newJourney() {
        shown().getView().findViewById(R.id.newButton).performClick();
        idle();
    }

    /** A new journey moved straight to the given step. */
    private void at(String stepId) {
        newJourney();
        // Next on the naming page starts the first step, and gotoStep then jumps ahead without
        // recording answers for the skipped steps.
        tap(R.id.next1Button);
        travel().gotoStep(stepId);
        idle();
    }

    private void circle(String label) {
        CircleGroup group = page().findViewById(R.id.yesnochoice);
        // Clicks every child whose label matches; an unknown label clicks nothing.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(label)) {
                group.getChildAt(i).performClick();
            }
        }
        // Moves the clock on by 400 ms so that delayed work posted by the click runs, which idle()
        // alone would leave pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void assertIncomplete(String stepId) {
        // The incomplete-answer alert shows and the journey stays on the step.
        assertEquals("Incomplete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(stepId, travel().journey.getCurrentStep());
    }

    /** Types text into the dialog that is showing and presses OK. */
    private void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<EditText> fields = new ArrayList<>();
        // The processor adds each EditText it meets and answers false for it, and answers true for
        // any other view; fields.get(0) is the first one found.
        LayoutTraverser.build(view -> !(view instanceof EditText && fields.add((EditText) view)))
                .traverse((ViewGroup) dialog.getWindow().getDecorView());
        fields.get(0).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newJourneyIsNamedForTodayAndOpensAtS01() {
        newJourney();
        // The default name is built from today's date in the default locale, so the test holds on
        // any day.
        String name = "Errand - " + DateFormat.getDateInstance().format(new Date());
        assertEquals(name, ((EditText) page().findViewById(R.id.experience_name)).getText().toString());
        travel().getView().findViewById(R.id.moment_fab).performClick();
        idle();
        // The moment button on the naming page records nothing while no dialog is answered.
        assertTrue(travel().journey.getAnswers().isEmpty());
        tap(R.id.next1Button);
        assertEquals(name, activity.getSupportActionBar().getTitle());
        assertEquals("S01", travel().journey.getCurrentStep());
        assertEquals(R.id.yesno, page().getId());
    }

    @Test
    public void yesNoRoutesByTheCircledLabelElseDefaultAndSaves() {
        at("S01");
        // Next stays disabled until a label is circled.
        assertFalse(page().findViewById(R.id.yn_nextButton).isEnabled());
        circle("No");
        assertTrue(page().findViewById(R.id.yn_nextButton).isEnabled());
        tap(R.id.yn_nextButton);
        assertEquals(Collections.singletonList("No"), travel().journey.getAnswers().get(0).getAnswers());
        // Going on from S01 writes the journey, so the stored copy is already at S03.
        assertEquals("S03", stored(travel().documentId).getCurrentStep());

        travel().gotoStep("S01");
        Result unknown = new Result();
        unknown.getAnswers().add("Maybe");
        // An answer that matches no route falls back to the step's default route, S02.
        travel().gotoStep(unknown);
        assertEquals("S02", travel().journey.getCurrentStep());
    }

    @Test
    public void ratingIsRequiredThenStoredAsItsValue() {
        at("S02");
        tap(R.id.rat_nextButton);
        // An untouched rating is refused with the incomplete dialog.
        assertIncomplete("S02");
        ((RatingBar) page().findViewById(R.id.rating)).setRating(4);
        tap(R.id.rat_nextButton);
        // The rating float is stored as its string, so 4 becomes "4.0".
        assertEquals(Collections.singletonList("4.0"), answers());
        assertEquals("S03", travel().journey.getCurrentStep());
    }

    @Test
    public void singleChoiceTakesAnAddedEntry() {
        at("S03");
        RadioGroup group = page().findViewById(R.id.rbContainer);
        assertEquals(4, group.getChildCount());
        tap(R.id.addEntryButton);
        answerDialog("Scooter");
        // The added entry joins the four shipped options and is selected, since Next takes it
        // without a tap.
        assertEquals(5, group.getChildCount());
        tap(R.id.cb_nextButton);
        assertEquals(Collections.singletonList("Scooter"), answers());
        assertEquals("S04", travel().journey.getCurrentStep());
    }

    @Test
    public void multipleSelectTakesBoxesAndTypedOthers() {
        at("S04");
        tap(R.id.cb_nextButton);
        // With no box checked and no text typed, the step is incomplete.
        assertIncomplete("S04");
        LinearLayout boxes = page().findViewById(R.id.cbContainer);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        EditText other = page().findViewById(R.id.entryText);
        other.setText("Library");
        // Done turns the typed text into a fifth box.
        other.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(5, boxes.getChildCount());
        other.setText("Market");
        tap(R.id.cb_nextButton);
        // Text left in the field without Done is also taken, after the checked boxes, so the
        // answers read Pharmacy, Library, Market.
        assertEquals(Arrays.asList("Pharmacy", "Library", "Market"), answers());
        assertEquals("S05", travel().journey.getCurrentStep());
    }

    @Test
    public void contextOffersThePlacesNotYetUsed() {
        at("S01");
        // These are planted answers. S04 lists three places and S05 has already used Bank, so S05
        // offers Pharmacy and Library.
        Result places = new Result(travel().journeyDef.getSteps().get("S04"));
        places.getAnswers().addAll(Arrays.asList("Bank", "Pharmacy", "Library"));
        Result used = new Result(travel().journeyDef.getSteps().get("S05"));
        used.getAnswers().add("Bank");
        travel().journey.getAnswers().addAll(Arrays.asList(places, used));
        travel().gotoStep("S05");
        RadioGroup group = page().findViewById(R.id.rbContainer);
        assertEquals(2, group.getChildCount());
        assertEquals("Pharmacy", ((RadioButton) group.getChildAt(0)).getText());
        tap(R.id.cb_nextButton);
        assertIncomplete("S05");
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        tap(R.id.cb_nextButton);
        // The picked place becomes the context of the new Result, at index 2 after the two planted
        // ones.
        assertEquals("Library", travel().journey.getAnswers().get(2).getContext());
        assertEquals("S06", travel().journey.getCurrentStep());

        travel().gotoStep("S08");
        assertEquals(R.id.yesno, page().getId());
        circle("Yes");
        tap(R.id.yn_nextButton);
        // Answering Yes at S08 leads back to the places page. The same RadioGroup is refilled, and
        // now only Pharmacy is left unused.
        assertEquals(1, group.getChildCount());
        assertEquals("Pharmacy", ((RadioButton) group.getChildAt(0)).getText());
    }

    @Test
    public void nextContextMovesOnOnceEveryPlaceIsUsed() {
        at("S08");
        // With no places listed, S08 moves straight on to S09, whose moment dialog opens.
        assertEquals("S09", travel().journey.getCurrentStep());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void costsAnswerEachChoiceWithItsAmount() {
        at("S06");
        LinearLayout fields = page().findViewById(R.id.costContainer);
        ((EditText) fields.getChildAt(0).findViewById(R.id.entryCost)).setText("1250");
        tap(R.id.costs_nextButton);
        // Each cost choice is answered as its label plus the field's formatted text: the digits
        // 1250 give $12.50, and an empty field leaves just "Fees: ".
        assertEquals(Arrays.asList("Goods: $12.50", "Fees: "), answers());
        assertEquals("S07", travel().journey.getCurrentStep());
    }

    @Test
    public void multipleChoiceMayBeLeftEmptyWhenOptional() {
        at("S07");
        LinearLayout boxes = page().findViewById(R.id.cbContainer);
        assertEquals(3, boxes.getChildCount());
        tap(R.id.cb_nextButton);
        // With nothing checked, Next still records an empty answer for S07 and moves on to S09.
        assertEquals("S07", travel().journey.getAnswers().get(0).getIdent());
        assertTrue(answers().isEmpty());
        assertEquals("S09", travel().journey.getCurrentStep());
    }

    @Test
    public void momentStepMovesOnAlongDefaultAfterTheDialog() {
        at("S09");
        // The dialog opens on arrival at S09, and answering it follows the default route to S10.
        answerDialog("Long queue");
        Result moment = travel().journey.getAnswers().get(0);
        assertEquals("moment", moment.getType());
        assertEquals(Collections.singletonList("Long queue"), moment.getAnswers());
        assertEquals("S10", travel().journey.getCurrentStep());
    }

    @Test
    public void momentButtonAddsAMomentWithoutLeavingTheStep() {
        at("S02");
        travel().getView().findViewById(R.id.moment_fab).performClick();
        idle();
        answerDialog("Rain");
        // The moment is recorded under the step being shown, and the journey stays there.
        assertEquals("S02", travel().journey.getAnswers().get(0).getIdent());
        assertEquals(Collections.singletonList("Rain"), answers());
        assertEquals("S02", travel().journey.getCurrentStep());
    }

    @Test
    public void scaleStoresTheTappedCell() {
        at("S10");
        assertEquals("Calm", ((TextView) page().findViewById(R.id.scale_left)).getText());
        tap(R.id.scale_4);
        // Taps cell 4, then Next.
        tap(R.id.scale_nextButton);
        assertEquals(Collections.singletonList("4"), answers());
        assertEquals("S11", travel().journey.getCurrentStep());
        // No cell tapped on this visit: the last visit's pick is not taken.
        travel().gotoStep("S10");
        tap(R.id.scale_nextButton);
        assertTrue(answers().isEmpty());
    }

    @Test
    public void userAnswerIsRequiredThenStored() {
        at("S11");
        tap(R.id.ua_nextButton);
        assertIncomplete("S11");
        type(R.id.entryText, "Shorter queues");
        tap(R.id.ua_nextButton);
        assertEquals(Collections.singletonList("Shorter queues"), answers());
        assertEquals("S12", travel().journey.getCurrentStep());
        // The keyboard's Done submits the typed text as Next does.
        travel().gotoStep("S11");
        type(R.id.entryText, "More tills");
        ((EditText) page().findViewById(R.id.entryText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The text goes in as the step's answer and the journey moves on, as with Next.
        assertEquals(Collections.singletonList("More tills"), answers());
        assertEquals("S12", travel().journey.getCurrentStep());
    }

    @Test
    public void messageEndsTheJourneyWhichLeavesTheStartList() {
        at("S12");
        assertEquals("Thank you!\nYour errand is saved.",
                ((TextView) page().findViewById(R.id.question)).getText().toString());
        String documentId = travel().documentId;
        tap(R.id.msg_nextButton);
        assertTrue(shown() instanceof StartFragment);
        // Ending sets the end time and the DONE step in the stored document, so the start list no
        // longer shows it.
        assertNotNull(stored(documentId).getEndTime());
        assertEquals("DONE", stored(documentId).getCurrentStep());
        assertEquals(0, ((LinearLayout) shown().getView().findViewById(R.id.continueJ)).getChildCount());
    }

    private TextView journeyListRow() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Reaches the start screen through the drawer menu. getChildAt gives null when the list
        // has no rows, which callers test for.
        drawer.getMenu().performIdentifierAction(R.id.nav_journeylist, 0);
        idle();
        View start = shown().getView();
        assertTrue(start.findViewById(R.id.newButton).isEnabled());
        LinearLayout rows = start.findViewById(R.id.continueJ);
        return (TextView) rows.getChildAt(0);
    }

    @Test
    public void startScreenListsOnlyThisUsersUnfinishedJourneys() {
        at("S03");
        // The start screen left before its query completes.
        activity.showStartFragment();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.showTravelFragment(null);
        activity.getSupportFragmentManager().executePendingTransactions();
        // After the idle, the late query results leave the travel screen in place.
        idle();
        assertTrue(shown() instanceof TravelFragment);
        // The row reads "Resume" before the journey's name.
        assertEquals("Resume Errand - " + DateFormat.getDateInstance().format(new Date()),
                journeyListRow().getText());
        signIn();
        // Another user sees no rows, so the list holds only the signed-in user's journeys.
        assertNull(journeyListRow());
    }

    @Test
    public void resumeReopensAtTheStoredStep() {
        at("S03");
        // The activity recreated, as on rotation, keeps the journey at its step.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("S03", travel().journey.getCurrentStep());
        assertEquals(R.id.singlechoice, page().getId());
        journeyListRow().performClick();
        idle();
        // Resuming from the row reopens the stored step and its page.
        assertEquals("S03", travel().journey.getCurrentStep());
        assertEquals(R.id.singlechoice, page().getId());
    }

    @Test
    public void unknownJourneyOnlyLogs() {
        activity.showTravelFragment("missing");
        idle();
        // With no stored document no journey loads, and the flipper shows child 5.
        assertNull(travel().journey);
        assertEquals(5, travel().flipper.getDisplayedChild());
    }
}
