/*
 * Builds the app's shared state once per process. It starts Fresco, reads res/raw/metadata.json
 * into metadata, then creates the credential store and the forum manager, which the screens reach
 * by casting getApplication(). ForumManager reads the metadata address on every request, so
 * changing it later, as the tests do, redirects all calls.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.magic.store.sy.R;
import com.wellaren.entity.Metadata;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The application: holds the app's metadata, the forum manager and the stored credentials, and
 * starts Fresco, which loads the cards' header images.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        metadata = new Metadata();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.metadata), "UTF-8")) {
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            JSONObject theme = json.getJSONObject("theme");
            metadata.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            metadata.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            JSONObject forum = json.getJSONObject("forum");
            metadata.forum.id = forum.getLong("id");
            metadata.forum.title = forum.getString("title");
            metadata.forum.address = forum.getString("address");
        } catch (JSONException ex) {
            throw new IllegalStateException("res/raw/metadata.json", ex);
        }
        credentialStore = new CredentialStore(this);
        forumManager = new ForumManager(this);
    }

    /**
     * The screens start activities through the application, which needs a new task for them.
     */
    @Override
    public void startActivity(Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
