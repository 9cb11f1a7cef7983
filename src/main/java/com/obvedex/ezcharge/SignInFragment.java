/*
 * Shows the sign-in form, checks the typed username and password locally, and passes valid input
 * to the hosting activity through OnSignInListener. The button goes along with the input so the
 * activity can change its label while the request runs. The listener is captured in onAttach,
 * which throws unless the host implements the interface, and cleared in onDetach. The sign-up link
 * uses a shared listener that navigates to the sign-up screen.
 */
package com.obvedex.ezcharge;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class SignInFragment extends Fragment {

    /**
     * Cleared through clearViewCache when the fragment's view is destroyed.
     */
    private HashMap viewCache;
    private SignInFragment.OnSignInListener listener;
    /**
     * Read from the "param1" and "param2" arguments in onCreate when arguments exist.
     */
    private String firstParam;
    private String secondParam;
    public static final SignInFragment.Companion companion = new SignInFragment.Companion();

    // Inflates the layout and wires the sign-up link and the sign-in button.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_sign_in, container, false);
        TextView textView_sign_up = (TextView) v.findViewById(AppResources.ViewIds.textView_sign_up);
        textView_sign_up.setOnClickListener(SignUpClickListener.instance);
        ((Button) v.findViewById(AppResources.ViewIds.button_sign_in)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Views are looked up through the inflated root v, which the listener
                        // captures.
                        TextInputEditText usernameField = (TextInputEditText) v.findViewById(AppResources.ViewIds.editText_In_username);
                        Editable usernameText = usernameField.getText();
                        String username = String.valueOf(usernameText != null ? StringsKt.trim(usernameText) : null);
                        TextInputEditText passwordField = (TextInputEditText) v.findViewById(AppResources.ViewIds.editText_In_password);
                        Editable passwordText = passwordField.getText();
                        String password = String.valueOf(passwordText != null ? StringsKt.trim(passwordText) : null);
                        // Rejects a blank username or a trimmed password shorter than 6
                        // characters, so "abc12" fails and "abc123" passes, and no sign-in request
                        // is made in that case.
                        if ((username == null || StringsKt.isBlank(username)) || password.length() < 6) {
                            // The context comes from getActivity(), and the toast is shown there.
                            Context context = SignInFragment.this.getActivity();
                            Toast.makeText(context, R.string.checkCredentials, Toast.LENGTH_SHORT).show();
                        } else {
                            // The listener is null after onDetach, and a click then does nothing.
                            SignInFragment.OnSignInListener currentListener = SignInFragment.this.listener;
                            if (currentListener != null) {
                                // The button is passed so the activity can switch its text to the
                                // signing-in label and restore it on failure.
                                Button signInButton = (Button) v.findViewById(AppResources.ViewIds.button_sign_in);
                                currentListener.onSignIn(username, password, signInButton);
                            }
                        }
                    }
                });

        return v;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnSignInListener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof SignInFragment.OnSignInListener) {
            this.listener = (SignInFragment.OnSignInListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.firstParam = arguments.getString("param1");
            this.secondParam = arguments.getString("param2");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops clicks from reaching the activity after detach.
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public SignInFragment() {
    }

    public interface OnSignInListener {
        void onSignIn(String username, String password, Button button);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
