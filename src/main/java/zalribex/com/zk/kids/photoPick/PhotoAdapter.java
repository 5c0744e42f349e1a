/*
 * Shows the chosen photo files in a RecyclerView and appends a trailing cell for adding more.
 * getItemCount and getItemViewType together reserve one slot after the last path while fewer than
 * MAX are chosen. onCreateViewHolder inflates the layout for each type, and onBindViewHolder loads
 * a file with Glide only for photo cells. The adapter keeps the list reference it was given, so
 * edits the caller makes appear once the adapter is notified.
 */
package zalribex.com.zk.kids.photoPick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import zalribex.com.zk.kids.R;

/**
 * Grid of the chosen photo paths followed by one "add" cell (view type 1) while fewer than
 * MAX photos are chosen; photo cells are view type 2.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_PHOTO = 2;
    /** The picker allows six photos. */
    public static final int MAX = 6;

    private ArrayList<String> photoPaths;
    private LayoutInflater inflater;
    private Context mContext;

    public PhotoAdapter(Context mContext, ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD ? R.layout.item_photo_pick_add : R.layout.item_photo_pick;
        return new PhotoViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The add cell has no image to load, so binding leaves it untouched.
        if (getItemViewType(position) == TYPE_PHOTO) {
            Glide.with(mContext).load(new File(photoPaths.get(position))).centerCrop().into(holder.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        int count = photoPaths.size();
        // With 3 paths this returns 4, and position 3 is the add cell. With 6 paths it returns 6
        // and the add cell disappears.
        return count < MAX ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot right after the last path can be the add cell. At MAX paths that position
        // is past the item count.
        return position == photoPaths.size() && position < MAX ? TYPE_ADD : TYPE_PHOTO;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
