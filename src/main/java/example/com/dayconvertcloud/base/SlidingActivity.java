package example.com.dayconvertcloud.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens.
 */
public class SlidingActivity extends AppCompatActivity {
}
