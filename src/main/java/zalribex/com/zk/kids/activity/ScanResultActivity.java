/*
 * Shows the record passed in the launching intent under "scan", filling the name, id and the text
 * after the colon of two due values. The button opens CameraActivity with that record's id and the
 * current time, then closes this screen; the back icon closes it too.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.entity.ScanResult;
import zalribex.com.zk.kids.R;

public class ScanResultActivity extends BaseActivity
{
    private TextView tv1,tv2,tv3,tv4;
    private TextView btn;
    private ImageView headimg;
    private TextView tv_id,tv_nick;
    /**
     * Kept as a field so the button handler can read the id after setup.
     */
    private ScanResult result;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);

        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.scan_title));
        back_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScanResultActivity.this.finish();
            }
        });

        initView();
        setclick();
    }

    private void initView()
    {
        // A ScanResult extra under "scan" is required; if it is absent, result is null and the
        // getter calls below throw.
        result = (ScanResult) getIntent().getSerializableExtra("scan");
        String nick=result.getName();
        String id=result.getId();
        String due=result.getDue();
        String due_now=result.getDue_now();

        tv4 = (TextView) findViewById(R.id.scan_mobile);

        tv2 = (TextView) findViewById(R.id.scan_now_due);
        tv3 = (TextView) findViewById(R.id.scan_due);
        tv1 = (TextView) findViewById(R.id.scan_age);
        btn = (TextView) findViewById(R.id.scan_btn);
        tv_id = (TextView) findViewById(R.id.scan_id);
        tv_nick = (TextView) findViewById(R.id.scan_nick);
        headimg = (ImageView)findViewById(R.id.myicon);
        // Splits on the full-width colon and shows the second part, so "label：5" shows "5". Text
        // without that colon makes index 1 throw.
        tv2.setText(due_now.split("：")[1]);
        tv3.setText(due.split("：")[1]);
        tv_nick.setText(nick);
        tv_id.setText(id);
    }

    private void setclick()
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ScanResultActivity.this, CameraActivity.class);
                intent.putExtra("goldId", result.getId());
                // Sent as a string of epoch milliseconds, made by concatenating with an empty
                // string.
                intent.putExtra("startTime", "" + System.currentTimeMillis());
                startActivity(intent);
                // Finishing here means going back from the camera does not return to this screen.
                finish();
            }
        });
    }
}
