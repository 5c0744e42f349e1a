/*
 * Supplies list rows that each show a photo's original image and, once the photo's status is 3,
 * its beautified image beside it. Glide loads both images from their URLs. Taps on either image go
 * to an optional listener as the row position plus a flag that is true for the original. The photo
 * list can be swapped through setData, which redraws the list.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravolor.sdk.entity.BeautifyPhoto;

import java.util.List;

import zalribex.com.zk.kids.R;

public class BeautyAlbumAdapt extends BaseAdapter {

    private Context context;
    /**
     * Backs every row by position; setData replaces it.
     */
    private List<BeautifyPhoto> list;

    public void setOnBeautyAlbumListerner(OnBeautyAlbumListerner onBeautyAlbumListerner) {
        mOnBeautyAlbumListerner = onBeautyAlbumListerner;
    }

    /**
     * Optional; while null, image taps do nothing.
     */
    private OnBeautyAlbumListerner mOnBeautyAlbumListerner;

    public BeautyAlbumAdapt(Context context, List<BeautifyPhoto> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View resultView;
        resultView = view;
        // A new row is inflated only when there is no recycled view, and its holder is kept in the
        // tag so later binds skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            resultView = holder.initView(viewGroup);
            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) resultView.getTag();
        }

        if (list == null) return resultView;
        final BeautifyPhoto photo = list.get(i);
        // A recycled row may still show the beautified image of an earlier status-3 photo, so it
        // is hidden before this photo's status is checked.
        resetDefaultView(holder);
        Glide.with(context)
                .load(photo.getHttpUnBeautifyImg())
                .centerCrop()
                .into(holder.mIvLocal);
        // The listener is replaced on every bind, so a recycled row reports this photo's position
        // i and not an older one.
        holder.mIvLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo with no original URL gives no callback.
                if (TextUtils.isEmpty(photo.getHttpUnBeautifyImg())) return;
                if (mOnBeautyAlbumListerner != null) {
                    mOnBeautyAlbumListerner.onClickItem(i, true);
                }
            }
        });
        // status 3: the beautified image is available
        if (photo.getStatus() == 3) {
            holder.mIvCloud.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(photo.getHttpBeautifyImg())
                    .centerCrop()
                    .into(holder.mIvCloud);
            holder.mIvCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(photo.getHttpBeautifyImg())) return;
                    if (mOnBeautyAlbumListerner != null) {
                        // false marks the beautified image, as opposed to true for the original.
                        mOnBeautyAlbumListerner.onClickItem(i, false);
                    }
                }
            });
        }
        return resultView;
    }

    private void resetDefaultView(ViewHolder holder) {
        holder.mIvCloud.setVisibility(View.INVISIBLE);
    }

    private class ViewHolder {
        private ImageView mIvLocal;
        private ImageView mIvCloud;

        public View initView(ViewGroup parent) {
            // Inflating against the parent with attachToRoot false keeps the parent's layout
            // params and leaves adding the row to the list view.
            View view = LayoutInflater.from(context).inflate(R.layout.app_adapt_beauty_album, parent, false);
            mIvLocal = (ImageView) view.findViewById(R.id.iv_local);
            mIvCloud = (ImageView) view.findViewById(R.id.iv_cloud);
            return view;
        }
    }

    public void setData(List<BeautifyPhoto> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnBeautyAlbumListerner {
        /**
         * pos is the index into the adapter's list; isOriginal is true for the original image and
         * false for the beautified one.
         */
        void onClickItem(int pos, boolean isOriginal);
    }

}
