/*
 * Inflates a sign-up form and, on button click, validates the trimmed username, password and
 * confirmation before handing valid input and the button to the host activity through
 * OnSignUpListener. The host must implement that interface: onAttach stores it and onDetach clears
 * it, so a click after detach does nothing. Failed checks show one toast, chosen in a fixed order
 * of short password, then mismatch, then blank username. onCreate reads two optional string
 * arguments from the fragment's bundle.
 */
package com.obvedex.ezcharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import kotlin.text.StringsKt;

/**
 * A simple [androidx.fragment.app.Fragment] subclass.
 */
public final class SignUpFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    private OnSignUpListener listener;
    private HashMap viewCache;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(com.obvedex.ezcharge.R.layout.fragment_sign_up, container, false);

        ((Button) v.findViewById(R.id.button_sign_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each field is read from the inflated view at click time and trimmed, so leading
                // or trailing spaces never count toward length or matching.
                String username = String.valueOf(StringsKt.trim(
                        String.valueOf(
                                ((TextInputEditText) v.findViewById(R.id.editText_Up_username)).getText())));

                String password = String.valueOf(StringsKt.trim(
                        String.valueOf(
                                ((TextInputEditText) v.findViewById(R.id.editText_Up_password)).getText())));

                String verify = String.valueOf(
                        StringsKt.trim(
                                String.valueOf(
                                        ((TextInputEditText) v.findViewById(R.id.editText_Up_verify)).getText())));
                // The password needs at least 6 characters after trimming, e.g. "abc12" fails and
                // "abc123" passes, and must equal the confirmation exactly, case included.
                if (password.length() > 5 && password.equals(verify) && !StringsKt.isBlank(username)) {
                    // Read once and null-checked; it is null after onDetach, and the click is then
                    // ignored.
                    OnSignUpListener listener = SignUpFragment.this.listener;
                    if (listener != null) {
                        Button button = (Button) v.findViewById(R.id.button_sign_up);
                        listener.onSignUp(username, password, button);
                    }
                } else {
                    Context context;
                    int sid;
                    // Errors are checked in the same order as above, so a 4-character password
                    // that also mismatches reports only the length error.
                    if (password.length() < 6) {
                        context = SignUpFragment.this.getActivity();
                        sid = R.string.passError;
                    } else if (!password.equals(verify)) {
                            context = SignUpFragment.this.getActivity();
                            sid = R.string.noMatch;
                    } else if (!StringsKt.isBlank(username)) {
                        return;
                    }
                    else {
                        context = SignUpFragment.this.getActivity();
                        sid = R.string.usernameError;
                    }
                    // The activity is used as the toast context and sid selects the message
                    // resource.
                    Toast.makeText(context, sid, Toast.LENGTH_SHORT).show();

                }
            }
        });

        return v;
    }

    /**
     * Empties viewCache if it exists; onDestroyView calls this when the view is torn down.
     */
    public void clearViewCache() {
        if(viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Attaching to a host that does not implement OnSignUpListener fails at once with a
        // RuntimeException.
        if (context instanceof OnSignUpListener) {
            listener = (OnSignUpListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The arguments bundle is optional; without it both fields stay null.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.firstArgument = arguments.getString("param1");
            this.secondArgument = arguments.getString("param2");
        }
    }


    @Override
    public void onDetach(){
        super.onDetach();
        listener = null;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Implemented by the host activity; receives the trimmed credentials and the sign-up button.
     */
    public interface OnSignUpListener {
        void onSignUp(String username, String password, Button btn);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

}
