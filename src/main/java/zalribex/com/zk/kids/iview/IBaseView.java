/*
 * Base view contract: toasts, a Context, and showing or hiding a loading indicator.
 */
package zalribex.com.zk.kids.iview;

import android.content.Context;

public interface IBaseView {

    void showToast(String toast);

    Context getContext();

    void showLoading(String txt);

    boolean hideLoading();

}
