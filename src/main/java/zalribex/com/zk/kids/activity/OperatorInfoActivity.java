/*
 * Fills a read-only profile screen from values held by Preferences. A field keeps its layout
 * default when its value is null, and most fields also keep it when the value is empty. The
 * nickname alone falls back to the "nick_name" key of the "user" shared preferences, with a fixed
 * placeholder text when that key is absent.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.view.CircleImageView;

public class OperatorInfoActivity extends BaseActivity {

    private SharedPreferences.Editor edit;
    private TextView mobile,email,user,nick_name,sex,create_time,position,store_addr,role;
    private ImageView name_edit;
    private CircleImageView myicon;
    private Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_info);
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();

        InitView();
    }

    private void InitView() {

        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        // finish() comes first so that overridePendingTransition applies the left-enter,
        // right-exit animation to leaving this screen.
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_enter_left, R.anim.activity_exit_right);
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText( getResources().getString(R.string.MyInfo_title));

        myicon = (CircleImageView) findViewById(R.id.myicon);
        name_edit = (ImageView) findViewById(R.id.name_edit);
        nick_name = (TextView) findViewById(R.id.nick_name);
        sex = (TextView) findViewById(R.id.sex);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        user = (TextView) findViewById(R.id.user);
        store_addr = (TextView) findViewById(R.id.store_addr);
        position = (TextView) findViewById(R.id.position);
        create_time = (TextView) findViewById(R.id.create_time);
        role = (TextView) findViewById(R.id.role);


        // Preferences is read first; the stored "nick_name" key is consulted only when it gives
        // null or an empty string.
        if(Preferences.getNickName() != null && Preferences.getNickName().length() > 0 ){

            nick_name.setText(Preferences.getNickName());
        }else {
            nick_name.setText(getSharedPreferences("user", Context.MODE_PRIVATE)
                                   .getString("nick_name", "未设置"));
        }

        // Unlike most fields here, the name is checked only for null, so an empty string replaces
        // the layout's text with nothing.
        if(Preferences.getName() != null){

            user.setText(Preferences.getName());
        }


        if(Preferences.getSex() != null) {

            // "1" selects the first label; any other non-null value, including an empty string,
            // selects the second.
            sex.setText(Preferences.getSex().equals("1") ? "男" : "女");
        }


        if(Preferences.getmobile() != null && Preferences.getmobile().length() > 0) {

            mobile.setText(Preferences.getmobile());
        }


        if(Preferences.getemail() != null && Preferences.getemail().length() > 0) {

            email.setText(Preferences.getemail());
        }


        // The store address view shows the city value.
        if(Preferences.getCity() != null && Preferences.getCity().length() > 0) {

            store_addr.setText(Preferences.getCity());
        }


        if(Preferences.getPosition_name() != null && Preferences.getPosition_name().length() > 0) {

            position.setText(Preferences.getPosition_name());
        }


        // The role view shows the value from getPerson.
        if(Preferences.getPerson() != null && Preferences.getPerson().length() > 0) {

            role.setText(Preferences.getPerson());
        }


        if(Preferences.getCreate_time() != null && Preferences.getCreate_time().length() > 0) {

            create_time.setText(Preferences.getCreate_time());
        }




    }

}
