package app;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the later version's screens that take the app's AppCompat theme.
 */
public class ThemedActivity extends AppCompatActivity {
}
