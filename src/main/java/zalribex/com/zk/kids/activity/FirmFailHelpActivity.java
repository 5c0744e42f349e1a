/*
 * Shows a static help screen titled with the Deviceupdate string, which closes when its back icon
 * is tapped.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;

public class FirmFailHelpActivity extends Activity{
    private ImageView backIco;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_fail_help);
        MyApplication.addActivity(this);
        // The layout must contain back_icon and title views; otherwise findViewById returns null
        // and the calls below throw.
        backIco = (ImageView) findViewById(R.id.back_icon);
        backIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to the previous activity.
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Deviceupdate));
    }
}
