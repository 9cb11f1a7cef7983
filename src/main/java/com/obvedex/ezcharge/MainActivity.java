/*
 * Hosts the sign-in, sign-up and station-list screens and serves as the listener that their
 * fragments call back into. Sign-in and sign-up turn the typed username into an email by appending
 * a fixed domain and run the Firebase Authentication call. On success they navigate to the
 * stations destination; otherwise they restore the button label and show a toast. A tap on a
 * station opens a dialog that writes a new car count, a timestamp and the updater's name under
 * that station's node in the "stations" database path. The auth field is set in onCreate and read
 * by each later callback, and onStart skips the sign-in screen when a user is already signed in.
 */
package com.obvedex.ezcharge;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.obvedex.ezcharge.model.Station;
import com.obvedex.ezcharge.model.StationAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

public final class MainActivity extends AppCompatActivity implements
        SignInFragment.OnSignInListener,
        SignUpFragment.OnSignUpListener,
        StationsFragment.OnStationSelectedListener {

    /**
     * Created on first use by findCachedView and maps a view id to the View found for it.
     */
    private HashMap viewCache;
    /**
     * Firebase Authentication handle assigned in onCreate; onStart, the sign-in and sign-up
     * callbacks and the dialog's Done handler all read it, so they depend on onCreate having run
     * first.
     */
    private FirebaseAuth auth;


    // Lets the user enter a new car count for a station and records when and by whom it was changed.
    @Override
    public void onStationClick(final int position, final Station station, final StationAdapter adapter) {
        // Declared final so the Done listener can read the input field from it and dismiss it.
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.update_layout);
        TextView textView_station_name = (TextView) dialog.findViewById(AppResources.ViewIds.textView_station_name);
        textView_station_name.setText(station.getName());
        Button button_done = (Button) dialog.findViewById(AppResources.ViewIds.button_done);

        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The field is read when Done is pressed, not when the dialog opens, so it holds
                // what the user typed.
                TextInputEditText editText_newValue = (TextInputEditText) dialog.findViewById(AppResources.ViewIds.editText_newValue);
                Editable editable = editText_newValue.getText();
                // Surrounding whitespace is trimmed, so " 12 " becomes "12" before validation.
                String s = String.valueOf(editable != null ? StringsKt.trim(editable) : null);
                DatabaseReference stationsRef = FirebaseDatabase.getInstance().getReference("stations");
                // A write happens only when the value is non-blank and parses as an Int: "3"
                // writes 3, while "abc" or "" writes nothing and the dialog still closes.
                if (!StringsKt.isBlank(s) && StringsKt.toIntOrNull(s) != null) {
                    // Stores the parsed count under stations/<key>/cars, with the key converted
                    // through String.valueOf.
                    stationsRef.child(String.valueOf(station.getKey())).child("cars").setValue(Integer.parseInt(s));
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getDefault());
                    Date timeNow = cal.getTime();
                    // The pattern gives the abbreviated weekday, the day, the abbreviated month,
                    // 12-hour time and an AM/PM marker, with fixed US names whatever the device
                    // language.
                    SimpleDateFormat sdf = new SimpleDateFormat("E d MMM hh:mm aa", Locale.US);
                    FirebaseUser user = auth.getCurrentUser();
                    String email = user != null ? user.getEmail() : null;
                    if (email != null)
                        email = StringsKt.substringBefore(email, "@", email);
                    stationsRef.child(String.valueOf(station.getKey())).child("updated").setValue(sdf.format(timeNow));
                    stationsRef.child(String.valueOf(station.getKey())).child("by").setValue(email);
                    // Asks the adapter to rebind only the tapped row.
                    adapter.notifyItemChanged(position);
                }
                // Runs on both the valid and the invalid path, so the dialog always closes on
                // Done.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onSignIn(String username, String password, final Button button) {
        button.setText(getResources().getString(R.string.signingIn));
        String email = username + "@users.example";
        // Passing the activity scopes the listener to it, so the result is not delivered after the
        // activity stops.
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public final void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("test2", "signInWithEmail:success");
                            NavController navController = Navigation.findNavController(MainActivity.this, R.id.fragment_host);
                            // Moves from the sign-in destination to the station list.
                            navController.navigate(R.id.action_in_to_stations);
                        } else {
                            Log.d("test2", "signInWithEmail:failure", task.getException());
                            Toast.makeText(MainActivity.this.getBaseContext(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            // Puts back the label that was changed to the signing-in text at the
                            // start, so the user can try again.
                            button.setText(MainActivity.this.getResources().getString(R.string.signIn));
                        }
                    }
                });
    }


    // Caches view lookups by id.
    public View findCachedView(int i) {
        if (viewCache == null)
            viewCache = new HashMap();
        // A view id missing from the layout is stored as null, and because null is treated as not
        // cached, it is looked up again on each call.
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onSignUp(String username, String password, final Button button) {
        button.setText(getResources().getString(R.string.signingUp));
        String email = username + "@users.example";
        Log.d("test2", "email is " + email);
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public final void onComplete(Task<AuthResult> task) {
                        // Remains empty for any failure not matched below, and the toast then
                        // shows empty text.
                        String errorDesc = "";
                        if (task.isSuccessful()) {
                            Log.d("test2", "createUserWithEmail:success");
                            NavController navController = Navigation.findNavController(MainActivity.this, R.id.fragment_host);
                            navController.navigate(R.id.action_up_to_stations);
                        } else {
                            Exception exception = task.getException();
                            String message = exception != null ? exception.getMessage() : null;
                            if (message != null) {
                                // Compares against exact exception message strings; any other
                                // failure message leaves errorDesc empty.
                                switch (message) {
                                    case "The email address is badly formatted.":
                                        errorDesc = getResources().getString(R.string.badlyFormattedUsername);
                                        break;
                                    case "The email address is already in use by another account.":
                                        errorDesc = getResources().getString(R.string.userAlreadyExists);
                                        break;
                                }
                            }
                            Log.d("test2", String.valueOf(task.getException() != null ? task.getException().getMessage() : null));
                            Toast.makeText(MainActivity.this.getBaseContext(), errorDesc,
                                    Toast.LENGTH_SHORT).show();
                            button.setText(MainActivity.this.getResources().getString(R.string.signUp));
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setContentView must come first, or the toolbar lookup finds nothing.
        setSupportActionBar((Toolbar) findCachedView(AppResources.ViewIds.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // Must be assigned before onStart reads it.
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    // Stores the chosen sort order and restarts the activity to apply it.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stored value is 0 for time first and 1 for cars first.
        SharedPreferences sharedPreferences = getSharedPreferences("sortMethod", MODE_PRIVATE);
        // A null item gives a null id, so neither branch runs.
        Integer itemId = item != null ? item.getItemId() : null;
        if (itemId != null && itemId == R.id.timeFirst) {
            sharedPreferences.edit().putInt("sort", 0).apply();
            // Saving the value, then finishing and relaunching with the same intent, recreates the
            // activity and its fragments from scratch.
            finish();
            startActivity(getIntent());
        } else if (itemId != null && itemId == R.id.carsFirst) {
            sharedPreferences.edit().putInt("sort", 1).apply();
            finish();
            startActivity(getIntent());
        }
        // The superclass result is returned even when a sort item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser user = auth.getCurrentUser();
        // Needs the fragment_host navigation host from the layout set in onCreate.
        NavController navController = Navigation.findNavController(this, R.id.fragment_host);
        NavDestination destination = navController.getCurrentDestination();
        Integer destId = destination != null ? destination.getId() : null;
        // Redirects only from the sign-in destination, so a signed-in user on another screen, such
        // as sign-up, is left where they are.
        if (user != null && destId != null && destId == R.id.signInFragment) {
            Log.d("test2", "onStart is navigating");
            navController.navigate(R.id.action_in_to_stations);
        }
    }

    /**
     * Static accessor that returns the given activity's auth field.
     */
    public static final FirebaseAuth getAuth(MainActivity activity) {
        return activity.auth;
    }
}
