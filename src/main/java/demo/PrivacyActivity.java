/*
 * Shows the privacy_text string in a plain TextView, under the privacy_title title.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.muzai.mzlxj.jufeng.R;

public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_title);
        // The view is built in code, so no layout resource is needed.
        TextView text = new TextView(this);
        text.setText(R.string.privacy_text);
        setContentView(text);
    }
}
