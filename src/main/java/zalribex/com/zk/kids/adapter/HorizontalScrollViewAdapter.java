/*
 * Shows a strip of square photo tiles built from file paths, followed by one "add" tile. The
 * constructor and setData both copy the caller's paths into a new list and then append the "add"
 * marker, so the marker is always the last item. Each cell is sized from the screen width and
 * decoded from its file on every bind.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;

import org.xutils.common.util.DensityUtil;

public class HorizontalScrollViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;

    public HorizontalScrollViewAdapter(Context mContext, List<String> mDatas) {
        this.mContext = mContext;
        // The caller's list is copied, not kept, so later changes to it show only after setData is
        // called.
        this.mDatas = new ArrayList<>();
        if (!mDatas.isEmpty()){
            this.mDatas.addAll(mDatas);
        }
        // The marker makes getCount one more than the number of paths; an empty list gives a
        // single "add" tile.
        this.mDatas.add("add");
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.certificate, null, false);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.iamge);
            viewHolder.lineart = (RelativeLayout) convertView
                    .findViewById(R.id.lineart);
            viewHolder.btn_del = (ImageView) convertView.findViewById(R.id.btn_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Cells take a quarter of the screen width, and the image is 20 dp narrower. For example,
        // a 1080 px width gives w = 270; at density 3, 20 dp is 60 px, so the image is 210 px
        // square with a 10 px top margin.
        int w = MyWindowsManage.getWidth(mContext) / 4;
        glp.width = w;
        glp.height = w;
        viewHolder.lineart.setLayoutParams(glp);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int ww = w - DensityUtil.dip2px(20);
        llp.width = ww;
        llp.height = ww;
        llp.setMargins(0, 10, 0, 0);
        viewHolder.image.setLayoutParams(llp);
        viewHolder.image.setTag(position);
        // An item equal to "add" is drawn as the upload tile with no delete icon. Any other item
        // is treated as a file path and decoded from disk each time the cell is bound.
        if(mDatas.get(position).equals("add")){
            viewHolder.image.setImageResource(R.mipmap.upimg);
            viewHolder.btn_del.setImageDrawable(null);
        }else {
            File file = new File(mDatas.get(position));
            Bitmap bitmap = MethodTool.decodeFile(file);
            Log.i("获取图片",mDatas.get(position));
            viewHolder.image.setImageBitmap(bitmap);
            // btn_del shows the delete icon only on photo cells; the "add" tile clears it.
            viewHolder.btn_del.setImageResource(R.mipmap.del);
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(position == mDatas.size()-1){
                }else {
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        RelativeLayout lineart;
        ImageView btn_del;
    }

    public void setData(List<String> mDatas) {
        this.mDatas = new ArrayList<>();
        if (!mDatas.isEmpty()){
            this.mDatas.addAll(mDatas);
        }
        this.mDatas.add("add");
        // Because notifyDataSetChanged runs after the list is rebuilt, the strip redraws from the
        // new paths plus the marker.
        this.notifyDataSetChanged();
    }
}
