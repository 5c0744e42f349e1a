/*
 * Shows a centred help dialog that is 80% of the screen wide, takes the height of its content and
 * closes from its close button.
 */
package zalribex.com.zk.kids.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import zalribex.com.zk.kids.R;

/**
 * Help card of the photo screen: how to take an image with the probe; the close button dismisses
 * it.
 */
public class CameraPhotoDialog extends Dialog {

    public CameraPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_camera_photo);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // For a 1080 px wide screen the width becomes (int)(1080 * 0.8) = 864 px.
        lp.width = (int) (ViewUtil.getScreenWidth(getContext()) * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // tv_close must exist in app_dialog_camera_photo, or findViewById returns null here.
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
