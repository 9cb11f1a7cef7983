// Stand-in for Firebase Authentication: what a successful sign-in or sign-up task carries.
package com.google.firebase.auth;

public interface AuthResult {
}
