/*
 * Keeps each module's user name, plain password and password hash in the private preferences file
 * forum_credentials. The keys are prefixed with the module id, so module 7's name lives at
 * 7.userName. The sign-in screen writes all three before logging in, and ForumManager.login reads
 * the name back.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumSession;

/**
 * The sign-in name and passwords kept for each forum module. Setting null removes a value.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing was stored for this module.
     */
    public String getUserName(ForumSession forum) {
        return preferences.getString(forum.moduleId + ".userName", null);
    }

    public void setUserName(ForumSession forum, String userName) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(forum.moduleId + ".userName", userName).apply();
    }

    public String getPassword(ForumSession forum) {
        return preferences.getString(forum.moduleId + ".password", null);
    }

    public void setPassword(ForumSession forum, String password) {
        preferences.edit().putString(forum.moduleId + ".password", password).apply();
    }

    public String getEncryptedPassword(ForumSession forum) {
        return preferences.getString(forum.moduleId + ".encryptedPassword", null);
    }

    public void setEncryptedPassword(ForumSession forum, String encryptedPassword) {
        preferences.edit().putString(forum.moduleId + ".encryptedPassword", encryptedPassword).apply();
    }
}
