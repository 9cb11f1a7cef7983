/*
 * Drives MainActivity end to end under Robolectric against in-memory FirebaseAuth and
 * FirebaseDatabase classes. The tests cover sign-in and sign-up with their input checks, the
 * ordering and live updates of the station list, the sort menu and the edit dialog. Each test
 * resets the shared Firebase state in the @Before method, builds the activity through start, then
 * acts on views by id. idle drains the main looper so that posted database deliveries and task
 * listeners have run before anything is asserted. Rows are read back through column and row, which
 * read the RecyclerView's laid-out children in screen order.
 */
package com.obvedex.ezcharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// A tall screen keeps every station row laid out.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    // The stand-ins live as long as the JVM: each test starts signed out, on an empty database.
    @Before
    public void signedOutOnEmptyDatabase() throws Exception {
        // Only the signed-in user is cleared here; accounts made by earlier tests stay registered,
        // which is why every test signs up its own username.
        signOut();
        Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        Constructor<FirebaseDatabase> empty = FirebaseDatabase.class.getDeclaredConstructor();
        empty.setAccessible(true);
        // A new instance from the no-argument constructor drops both the old tree and any
        // listeners that earlier activities left registered.
        database.set(null, empty.newInstance());
    }

    @Test
    public void startsOnSignInWithToolbarAsActionBar() {
        start(null);
        assertEquals(R.id.signInFragment, destination());
        // The sort menu lands in the toolbar only when it is the support action bar.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.carsFirst), toolbar.getMenu().findItem(R.id.carsFirst).getTitle());
        // Masking with DISPLAY_SHOW_TITLE gives 0 only when the action bar hides its title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    public void returningUserSkipsSignIn() {
        // Creating the account also leaves it signed in, so the activity should skip sign-in and
        // open the station list.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@users.example", "secret1");
        start(null);
        assertEquals(R.id.nav_stations, destination());
    }

    @Test
    public void signInRefusesWrongPasswordAndOpensStations() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@users.example", "secret1");
        // The account stays registered after sign-out, so the sign-in below has a real password to
        // compare against.
        signOut();
        start(null);
        type(R.id.editText_In_username, "ann");
        type(R.id.editText_In_password, "secret2");
        click(R.id.button_sign_in);
        // The toast text comes from the app, not from the exception message the auth call fails
        // with.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.signIn), text(R.id.button_sign_in));
        assertEquals(R.id.signInFragment, destination());

        type(R.id.editText_In_password, "secret1");
        // Clicking without idling shows the interim signingIn label, because the completion
        // listener is posted to the main looper and has not run yet.
        activity.findViewById(R.id.button_sign_in).performClick();
        assertEquals(activity.getString(R.string.signingIn), text(R.id.button_sign_in));
        idle();
        assertEquals(R.id.nav_stations, destination());
    }

    @Test
    public void signUpLinkOpensSignUp() {
        start(null);
        click(R.id.textView_sign_up);
        assertEquals(R.id.signUpFragment, destination());
    }

    @Test
    public void signUpOpensStations() {
        start(null);
        click(R.id.textView_sign_up);
        signUp(" bob ", "secret1", "secret1");
        assertEquals(R.id.nav_stations, destination());
        assertEquals("bob@users.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void signUpWithTakenOrBadUsernameFails() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cid@users.example", "secret1");
        signOut();
        start(null);
        click(R.id.textView_sign_up);
        // "cid" is already registered, so account creation fails and the app shows
        // userAlreadyExists.
        signUp("cid", "secret2", "secret2");
        assertEquals(activity.getString(R.string.userAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.signUp), text(R.id.button_sign_up));
        signUp("c d", "secret2", "secret2");
        assertEquals(activity.getString(R.string.badlyFormattedUsername), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.signUpFragment, destination());
    }

    // Each refused input toasts its message and leaves the button as it was: nothing was sent.
    @Test
    public void inputChecksSendNothing() {
        start(null);
        // Username left empty: checkCredentials, and nothing reaches FirebaseAuth.
        type(R.id.editText_In_password, "secret1");
        click(R.id.button_sign_in);
        assertEquals(activity.getString(R.string.checkCredentials), ShadowToast.getTextOfLatestToast());
        type(R.id.editText_In_username, "ann");
        type(R.id.editText_In_password, " 12345 ");
        // Resetting first means the assertion below can only pass on a new toast, not on the one
        // just checked.
        ShadowToast.reset();
        click(R.id.button_sign_in);
        assertEquals(activity.getString(R.string.checkCredentials), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.signIn), text(R.id.button_sign_in));

        click(R.id.textView_sign_up);
        // Each bad case here is refused with its own message before any account is created, so
        // "eli" is never registered.
        signUp("eli", " 12345 ", " 12345 ");
        assertEquals(activity.getString(R.string.passError), ShadowToast.getTextOfLatestToast());
        signUp("eli", "secret1", "secret2");
        assertEquals(activity.getString(R.string.noMatch), ShadowToast.getTextOfLatestToast());
        // A username of only spaces counts as missing.
        signUp("  ", "secret1", "secret1");
        assertEquals(activity.getString(R.string.usernameError), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.signUp), text(R.id.button_sign_up));
        assertEquals(R.id.signUpFragment, destination());
    }

    // Alpha, Gamma and Delta share a time and Beta and Delta a count, so both orders break ties.
    private void signedInWithStations(String username) {
        // The stations are written before the activity starts, so the list's first delivery
        // already holds all four.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@users.example", "secret1");
        putStation(1, "Alpha", 3, "Mon 7 Dec 10:00 AM");
        putStation(2, "Beta", 1, "Mon 7 Dec 09:00 AM");
        putStation(3, "Gamma", 2, "Mon 7 Dec 10:00 AM");
        putStation(4, "Delta", 1, "Mon 7 Dec 10:00 AM");
        start(null);
    }

    @Test
    public void stationListShowsNewestFirstAndFollowsChanges() {
        signedInWithStations("fay");
        // Alpha, Gamma and Delta all read 10:00 AM and come out as keys 4, 3, 1, so ties are shown
        // in reverse key order; Beta at 09:00 AM is last.
        assertEquals(Arrays.asList("Delta", "Gamma", "Alpha", "Beta"), column(R.id.textView_station));
        assertEquals(Arrays.asList("1", "2", "3", "1"), column(R.id.textView_cars));
        assertEquals("Mon 7 Dec 09:00 AM", row("Beta", R.id.textView_updated));
        assertEquals("guest", row("Beta", R.id.textView_by));
        // Only Beta changes: at 11:00 AM it goes to the top, and the three tied stations keep
        // their order.
        stations().child("2").child("updated").setValue("Mon 7 Dec 11:00 AM");
        idle();
        assertEquals(Arrays.asList("Beta", "Delta", "Gamma", "Alpha"), column(R.id.textView_station));

        // After a rotation only the new screen's list takes in a change.
        controller.recreate();
        activity = controller.get();
        idle();
        // Clearing the log leaves only what the single write below produces.
        ShadowLog.reset();
        stations().child("2").child("cars").setValue(5);
        idle();
        // Exactly one "stations 4" entry under tag test1 means one listener took in the change; a
        // listener left from the destroyed activity would add a second.
        assertEquals(1, ShadowLog.getLogsForTag("test1").stream().filter(log -> log.msg.equals("stations 4")).count());
        assertEquals("5", row("Beta", R.id.textView_cars));
    }

    @Test
    public void sortMenuStoresChoiceAndRestarts() {
        signedInWithStations("gus");
        choose(R.id.carsFirst);
        // -1 as the default tells a stored 0 apart from no choice at all; cars first stores 1.
        assertEquals(1, activity.getSharedPreferences("sortMethod", Context.MODE_PRIVATE).getInt("sort", -1));
        // Beta and Delta both have 1 car and come out as Delta (key 4) before Beta (key 2), then
        // Gamma with 2 and Alpha with 3.
        assertEquals(Arrays.asList("Delta", "Beta", "Gamma", "Alpha"), column(R.id.textView_station));
        choose(R.id.timeFirst);
        assertEquals(0, activity.getSharedPreferences("sortMethod", Context.MODE_PRIVATE).getInt("sort", -1));
        // Going back to time first restores the starting order, so the choice is read afresh on
        // every start.
        assertEquals(Arrays.asList("Delta", "Gamma", "Alpha", "Beta"), column(R.id.textView_station));
    }

    @Test
    public void tappingStationUpdatesItsCars() {
        signedInWithStations("hal");
        // This pattern writes times like "Mon 7 Dec 10:00 AM", the same form as the seeded values.
        SimpleDateFormat format = new SimpleDateFormat("E d MMM hh:mm aa", Locale.US);
        String before = format.format(new Date());
        Dialog dialog = tap("Beta");
        assertEquals("Beta", ((TextView) dialog.findViewById(R.id.textView_station_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.editText_newValue)).setText("7");
        // The dialog is found through ShadowDialog, so its own views are searched, not the
        // activity's.
        dialog.findViewById(R.id.button_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("7", row("Beta", R.id.textView_cars));
        // The updater is stored as the bare username, without the email domain.
        assertEquals("hal", row("Beta", R.id.textView_by));
        // Either time is accepted, because the minute may roll over between taking before and the
        // click.
        assertTrue(Arrays.asList(before, format.format(new Date())).contains(row("Beta", R.id.textView_updated)));

        // Neither an empty value nor one beyond int range writes anything.
        for (String value : Arrays.asList("", "99999999999")) {
            // Alpha is tapped afresh on every pass because each click on done dismisses the
            // dialog.
            dialog = tap("Alpha");
            ((TextView) dialog.findViewById(R.id.editText_newValue)).setText(value);
            dialog.findViewById(R.id.button_done).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // Alpha still shows 3 cars and its seeded time, so neither value wrote anything.
            assertEquals("3", row("Alpha", R.id.textView_cars));
            assertEquals("Mon 7 Dec 10:00 AM", row("Alpha", R.id.textView_updated));
        }
    }

    private void start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible; the idle below then lets the
        // first database delivery run.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    // The menu item finishes the activity and starts it again with its own intent.
    private void choose(int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The menu action has to finish this activity, or the restart below would leave two
        // screens.
        assertTrue(activity.isFinishing());
        // The intent the activity started is used to build a new activity, which then reads the
        // stored sort choice.
        start(shadowOf(activity).getNextStartedActivity());
    }

    private Dialog tap(String station) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The station's index in the name column is also its child index, which holds only while
        // every row is laid out.
        list.getChildAt(column(R.id.textView_station).indexOf(station)).performClick();
        // The latest dialog is the one this tap opened.
        return ShadowDialog.getLatestDialog();
    }

    private List<String> column(int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read; the tall screen set on the class keeps all four
            // rows among them.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private String row(String station, int id) {
        // A name that is not listed gives index -1, and get then throws IndexOutOfBoundsException.
        return column(id).get(column(R.id.textView_station).indexOf(station));
    }

    private static DatabaseReference stations() {
        return FirebaseDatabase.getInstance().getReference("stations");
    }

    private static void putStation(int key, String name, int cars, String updated) {
        // The node key is the number as a string, "1" to "4", and the same number is also stored
        // as an int under "key".
        DatabaseReference station = stations().child(String.valueOf(key));
        station.child("name").setValue(name);
        station.child("cars").setValue(cars);
        station.child("key").setValue(key);
        station.child("updated").setValue(updated);
        station.child("by").setValue("guest");
    }

    private void signUp(String username, String password, String verify) {
        type(R.id.editText_Up_username, username);
        type(R.id.editText_Up_password, password);
        type(R.id.editText_Up_verify, verify);
        click(R.id.button_sign_up);
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // The click may post work such as task listeners or database deliveries, so the looper is
        // drained before the caller checks anything.
        activity.findViewById(id).performClick();
        idle();
    }

    private int destination() {
        // The destination is read from the NavController behind fragment_host, so it shows which
        // fragment is on screen.
        return Navigation.findNavController(activity, R.id.fragment_host).getCurrentDestination().getId();
    }

    private static void signOut() throws Exception {
        // Setting currentUser to null by reflection signs out while leaving the stored passwords
        // in place.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including tasks posted while it runs, such as
        // a delivery triggered by a listener's own write.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
