/*
 * Opens the upgrade screen and stores a fixed string through Preferences.saveMiehua on creation. A
 * tap on the meihua_guide text then opens BeautifyActivity with an empty "name" extra and closes
 * this screen.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;

public class UpGradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_grade);
        TextView textView= (TextView) findViewById(R.id.meihua_guide);
        Preferences.saveMiehua("悠悠的唱着最炫的民族风");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpGradeActivity.this,BeautifyActivity.class).putExtra("name",""));
                finish();
            }
        });
    }
}
