/*
 * A tap on sign_in reads the name and password and stores them, with the password's hash, under
 * the module. It then runs SignInTask, which logs in and, on success, loads the user into the
 * module's session off the main thread. Back on the main thread the screen either finishes with
 * RESULT_OK or shows the server's message, falling back to sign_in_failed.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.magic.store.sy.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum module given as ARG_MODULE_ID. The credentials are stored for the
 * account screen's reconnect; on success the user is loaded and the result is RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplication();
        // Without the extra the id is 0, and sign-in then acts on a session for module 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                String encryptedPassword = ForumManager.encryptPassword(password);
                // getForum makes this module's session the current one, and the user name is
                // stored before the task runs, because login takes both from there rather than
                // from its arguments.
                ForumSession forum = appContext.forumManager.getForum(moduleId);
                appContext.credentialStore.setUserName(forum, userName);
                appContext.credentialStore.setPassword(forum, password);
                appContext.credentialStore.setEncryptedPassword(forum, encryptedPassword);
                new SignInTask(password, encryptedPassword).execute();
            }
        });
    }

    /**
     * Each tap starts a new task; BackgroundTask runs them one after another, so a second tap
     * waits for the first login to end.
     */
    private final class SignInTask extends BackgroundTask {
        private final String password;
        private final String encryptedPassword;

        SignInTask(String password, String encryptedPassword) {
            this.password = password;
            this.encryptedPassword = encryptedPassword;
        }

        @Override
        protected Object doInBackground() {
            try {
                ForumManager.Result<Void> result = appContext.forumManager.login(password,
                        encryptedPassword);
                // The user is fetched only after a successful login, because loadUser needs the
                // session cookie that the login sets.
                if (result.success) {
                    appContext.forumManager.loadUser(moduleId);
                }
                return result;
            } catch (Exception ex) {
                // Any failure, network or JSON, is logged and becomes null, which onPostExecute
                // treats like a refused sign-in with the generic message.
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            ForumManager.Result<?> signIn = (ForumManager.Result<?>) result;
            if (signIn != null && signIn.success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, signIn != null && signIn.message != null
                        ? signIn.message : getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
