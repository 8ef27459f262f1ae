package com.fs.statusdownloader.statussaver.activities;

/**
 * What LoginFragment tells its host activity once a user is signed in.
 */
public interface loginListener {
    void onSuccess();
}
