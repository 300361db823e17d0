package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A forum screen that the account screen opens; its content is outside this module.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
