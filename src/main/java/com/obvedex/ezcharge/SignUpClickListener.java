/*
 * Holds one shared click listener, created in the static initializer and exposed as instance, that
 * follows action_in_to_up from the clicked view's NavController.
 */
package com.obvedex.ezcharge;

import android.view.View;

import androidx.navigation.Navigation;

// Opens the sign-up screen from the sign-in screen.
final class SignUpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Navigation.findNavController(view).navigate(R.id.action_in_to_up);
    }

    SignUpClickListener() {
    }

    static {
        SignUpClickListener listener = new SignUpClickListener();
        instance = listener;
    }

    public static final SignUpClickListener instance;
}
