package zalribex.com.zk.kids.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个 Toast，新的会取消旧的
 */
public class ToastView {


    private static Toast toast;

    /**
     *
     * @param context
     * @param
     *            text 要显示的内容
     * @param duration
     *            显示时长 两个参数 Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     * @return the ToastView whose show() shows it
     */
    public static ToastView makeTexts(Context context, String text, int duration) {

        // The earlier toast is cancelled, so a quick series of calls shows only the newest text.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context.getApplicationContext(),text, duration);

        return new ToastView();
    }

    /**
     * Shows the shared static toast; this throws if makeTexts has not been called yet.
     */
    public void show(){
        toast.show();
    }
}
