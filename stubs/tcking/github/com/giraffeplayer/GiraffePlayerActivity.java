// Stand-in for GiraffePlayer's player screen (not served by any registry here): a plain activity
// that com.app.mo.AppHelper opens with the extras title, url and cookie; it shows the title and plays nothing.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GiraffePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
