/*
 * Lets the user bind or unbind one linked account, an email address or one of three other account
 * kinds, chosen by the "type" intent extra "0" to "3". onCreate reads the stored account of that
 * kind from Preferences: if one exists it shows the bound panel with an unbind button, otherwise
 * the input panel with a Submit button in the title bar. Submit posts the user id, the typed text
 * and the type to the bind endpoint through getData. Unbind first asks for confirmation in a
 * popup, then posts to the unbind endpoint through relieveBound. Both report back to the calling
 * screen with setResult and then finish: RESULT_OK with the typed text after a bind, result code
 * 198 with only the type after an unbind.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/*绑定邮箱*/

public class BindEmailActivity extends Activity implements View.OnClickListener{
    private EditText edit_email;
    /**
     * Keeps the activity as a Context so the progress dialog and toasts inside the request
     * callbacks can reach it without a qualified this.
     */
    private Context context=this;
    private LinearLayout bind_active,bind_ing,bind_layout;
    private TextView active_account,active_notice,active_btn,right_submit;
    /**
     * Holds the "type" extra. It picks the strings and the preference used in onCreate, is sent as
     * "type" in both requests, and is returned to the caller in the result intent.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        // The caller must supply "type"; each branch below compares it with the strings "0" to
        // "3".
        tag=getIntent().getStringExtra("type");
        ImageView back_icon= (ImageView) findViewById(R.id.back_icon);
         right_submit= (TextView) findViewById(R.id.title_right);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bind_ing= (LinearLayout) findViewById(R.id.bind_ing);
        TextView title= (TextView) findViewById(R.id.title);
        // title_right and right_submit look up the same view id, so both fields refer to the one
        // Submit button that the branches below show or hide.
        TextView title_right= (TextView) findViewById(R.id.title_right);
        TextView notice= (TextView) findViewById(R.id.bind_notice);
        title_right.setText(getResources().getString(R.string.Submit));
        edit_email= (EditText) findViewById(R.id.edit_email);
        bind_active= (LinearLayout) findViewById(R.id.bind_active);
        active_account= (TextView) findViewById(R.id.active_account);
        active_notice= (TextView) findViewById(R.id.active_notice);
         active_btn= (TextView) findViewById(R.id.acative_unbind);
        bind_layout= (LinearLayout) findViewById(R.id.bind_layout);
        // Each branch follows one pattern. A non-empty stored value shows bind_active with that
        // account and hides Submit. A null or empty value shows bind_ing with that kind's hint and
        // notice and shows Submit. A tag outside "0" to "3" leaves the panels in their layout
        // state.
        if (tag.equals("0")){
            title.setText(getResources().getString(R.string.Bind_Email));
            if (Preferences.getemail()!=null&&Preferences.getemail().length()>0){
                bind_ing.setVisibility(View.GONE);
                bind_active.setVisibility(View.VISIBLE);
                active_account.setText(Preferences.getemail());
                active_notice.setText(getResources().getString(R.string.Bind_email_active));
                right_submit.setVisibility(View.GONE);
            }else {
                bind_ing.setVisibility(View.VISIBLE);
                bind_active.setVisibility(View.GONE);
                right_submit.setVisibility(View.VISIBLE);
                edit_email.setHint(getResources().getString(R.string.Bind_Email_hint));
                notice.setText(getResources().getString(R.string.Bind_Email_notic));
                // This runs only when the stored email is null or empty, so the field starts
                // blank.
                edit_email.setText(Preferences.getemail());
            }
        }else if (tag.equals("1")) {
            title.setText(getResources().getString(R.string.Bind_qq));
            Log.d("---", "--getqq-" +Preferences.getqq());
            if (Preferences.getqq()!=null&&Preferences.getqq().length()>0){
                bind_ing.setVisibility(View.GONE);
                bind_active.setVisibility(View.VISIBLE);
                active_account.setText(Preferences.getqq());
                right_submit.setVisibility(View.GONE);
                active_notice.setText(getResources().getString(R.string.Bind_qq_active));
            }else {
                bind_ing.setVisibility(View.VISIBLE);
                bind_active.setVisibility(View.GONE);
                right_submit.setVisibility(View.VISIBLE);
                edit_email.setHint(getResources().getString(R.string.Bind_qq_hint));
                notice.setText(getResources().getString(R.string.Bind_qq_notic));
            }
        }else if (tag.equals("2")) {
            title.setText(getResources().getString(R.string.Bind_weibo));
            if (Preferences.getweibo()!=null&&Preferences.getweibo().length()>0){
                bind_ing.setVisibility(View.GONE);
                bind_active.setVisibility(View.VISIBLE);
                active_account.setText(Preferences.getweibo());
                right_submit.setVisibility(View.GONE);
                active_notice.setText(getResources().getString(R.string.Bind_weibo_active));
            }else {
                bind_ing.setVisibility(View.VISIBLE);
                bind_active.setVisibility(View.GONE);
                right_submit.setVisibility(View.VISIBLE);
                edit_email.setHint(getResources().getString(R.string.Bind_weibo_hint));
                notice.setText(getResources().getString(R.string.Bind_weibo_notic));
            }
        }else if (tag.equals("3")) {
            title.setText(getResources().getString(R.string.Bind_wechat));
            if (Preferences.getwechat()!=null&&Preferences.getwechat().length()>0){
                bind_ing.setVisibility(View.GONE);
                bind_active.setVisibility(View.VISIBLE);
                active_account.setText(Preferences.getwechat());
                right_submit.setVisibility(View.GONE);
                active_notice.setText(getResources().getString(R.string.Bind_wechat_active));
            }else {
                bind_ing.setVisibility(View.VISIBLE);
                bind_active.setVisibility(View.GONE);
                right_submit.setVisibility(View.VISIBLE);
                edit_email.setHint(getResources().getString(R.string.Bind_wechat_hint));
                notice.setText(getResources().getString(R.string.Bind_wechat_notic));
            }
        }

        // Both the Submit button and the unbind button are handled in onClick; the back icon has
        // its own listener, which only finishes.
        title_right.setOnClickListener(this);
        active_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_right:
                // An empty field shows a toast and sends nothing. Any non-empty text, even spaces
                // alone, is sent exactly as typed, with no format check for any account kind.
                if (edit_email.getText()==null||edit_email.getText().toString().length()<=0){
                    Toast.makeText(this,"账号信息不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    HashMap<String, String> map=new HashMap<>();
                    // The user id comes from the "user" shared preferences; when it is missing, an
                    // empty string is sent.
                    map.put("user_id", getSharedPreferences("user",Context.MODE_PRIVATE).getString("user_id",""));
                    map.put("mode", edit_email.getText().toString());
                   map.put("type", tag);
                    getData(Constant.boundInformation,map);
                }
                break;
            case R.id.acative_unbind:   //解绑
                // The bind_layout background is tinted while the confirmation popup is showing,
                // and both popup buttons set it back to white.
                bind_layout.setBackgroundColor(getResources().getColor(R.color.popwindow_shadow));
                View view= LayoutInflater.from(this).inflate(R.layout.item_pop_mobile,null);
                TextView yes= (TextView) view.findViewById(R.id.service_yes);
                TextView no= (TextView) view.findViewById(R.id.service_no);
                TextView title= (TextView) view.findViewById(R.id.pop_title);
                title.setText(getResources().getString(R.string.service_bound));
                final PopupWindow popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setTouchable(true);
                popupWindow.showAtLocation(v,Gravity.CENTER,0,0);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        bind_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        HashMap<String, String> map=new HashMap<>();
                        map.put("user_id", getSharedPreferences("user",Context.MODE_PRIVATE).getString("user_id",""));
                        // The account shown on screen is sent, not the one in preferences.
                        map.put("mode", active_account.getText().toString());  //(邮箱)
                        map.put("type",tag); //0：email 1：qq 2：weibo 3：wechat
                        relieveBound(Constant.unboundInformation,map);
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        bind_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    }
                });
                break;
        }
    }

    /**
     * Shows the progress dialog and posts the map. A reply with code "1" toasts the server
     * message, adds an email-specific notice when tag is "0", returns the type and the typed text
     * to the caller, and finishes. Any other code toasts the server message and keeps the screen
     * open for another try. A null result or a failed request only closes the dialog.
     */
    private void getData(String Url,HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        XUtilsRequest xUtilsRequest=new XUtilsRequest(this);
        xUtilsRequest.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                // The dialog is closed before the result is inspected, so every success path
                // releases it, including a reply with an error code.
                MyWindowsManage.closeDialog();
                if (result!=null){
                    if (result.getString("code").equals("1")){
                        ToastView.makeTexts(context,result.getString("message"),Toast.LENGTH_SHORT).show();
                        if (tag.equals("0")){
                            ToastView.makeTexts(context,getResources().getString(R.string.bind_email_submit),Toast.LENGTH_SHORT).show();
                        }
                        Intent intent=new Intent();
                        intent.putExtra("type",tag);
                        // The "message" extra carries the text the user typed, not a value from
                        // the server reply.
                        intent.putExtra("message",edit_email.getText().toString());
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else {
                        ToastView.makeTexts(context,result.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                MyWindowsManage.closeDialog();
            }
        });
    }

    /**
     * Follows the same request flow as getData. On code "1" it clears the stored value for the
     * current kind, so reopening this screen shows the input panel again. It then returns result
     * code 198 with only the type and finishes.
     */
    private void relieveBound(String Url,HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        XUtilsRequest xUtilsRequest=new XUtilsRequest(this);
        xUtilsRequest.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.d("---", "---解绑-" +result );
                MyWindowsManage.closeDialog();
                if (result!=null){
                    if (result.getString("code").equals("1")){
                        // The local copy is cleared only once the server confirms the unbind.
                        if (tag.equals("0")){
                            Preferences.savaemail("");
                        }else if (tag.equals("1")){
                            Preferences.saveqq("");
                        }else if (tag.equals("2")){
                            Preferences.saveweibo("");
                        }else if (tag.equals("3")){
                            Preferences.savewechat("");
                        }
                        Toast.makeText(BindEmailActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        intent.putExtra("type",tag);
                        // Using 198 rather than RESULT_OK lets the caller tell an unbind from a
                        // bind by the result code alone.
                        setResult(198,intent);
                        finish();
                        if (tag.equals("0")){
                            ToastView.makeTexts(context,
                                    getResources().getString(R.string.bind_email_submit),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // On a refused unbind the stored value is kept and the bound panel stays
                        // on screen.
                        ToastView.makeTexts(context,result.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                // On failure only the dialog is closed; the preference is untouched and the
                // confirmation popup is already gone.
                MyWindowsManage.closeDialog();
            }
        });
    }
}
