/*
 * Hosts the forum module's account screen. onCreate colours the action bar from the metadata and,
 * on a first start only, calls reloadNavigation, which puts a new ForumAccountFragment keyed by
 * the module id into the content view. A successful sign-in result calls reloadNavigation again,
 * so the screen is rebuilt in its signed-in state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The main screen: shows the account screen of the metadata's forum module.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplication();
        setTitle(appContext.metadata.forum.title);
        // Color.parseColor throws IllegalArgumentException on a colour string it can't read, so a
        // bad ActionBarBgColor stops the screen from starting.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the fragment with its state; replacing
        // it here would throw that state away and load again.
        if (savedInstanceState == null) {
            reloadNavigation();
        }
    }

    /**
     * Shows the account screen afresh.
     */
    public void reloadNavigation() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).metadata.forum.id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();
    }

    /**
     * The sign-in screen was started with request code 3: show the account screen signed in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets FragmentActivity route results of requests that a fragment started
        // back to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            reloadNavigation();
        }
    }
}
