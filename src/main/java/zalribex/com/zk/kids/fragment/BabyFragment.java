/*
 * Shows the user's photos in a list grouped by day, either scanned from local storage or fetched
 * from the server, and lets the user select some to upload or delete. InitView builds the view and
 * always starts in local mode through initLocal. The title tabs switch between initLocal and
 * initData; both fill the shared photoList and hand it to PhotoAdapter. The adapter reports
 * selections through the handle Handler, which stores them in upPhotos for the upload and delete
 * actions. Select mode is held in SelectMode together with the static PhotoAdapter.tag and
 * PhotoAdapter.list. Cancel, a successful upload and delete each reset all three, plus every
 * Photo's isSelected flag.
 */
package zalribex.com.zk.kids.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.iwf.photopicker.PhotoPreview;

import zalribex.com.zk.kids.adapter.BabyFragmentAdapter;
import zalribex.com.zk.kids.adapter.PhotoAdapter;
import zalribex.com.zk.kids.entity.BabyPhoto;
import zalribex.com.zk.kids.entity.Photo;
import zalribex.com.zk.kids.interfaces.PhotoSelectItemLintener;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.CustomTextView;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PhotoSelectItemLintener itself, so SelectMode and the title count can be read and
 * updated through that interface. The anonymous listener given to BabyFragmentAdapter in handle
 * repeats the same logic.
 */
public class BabyFragment extends Fragment implements View.OnClickListener, PhotoSelectItemLintener {
    private ListView local_photo_gricview;
    /**
     * Read by the adapters through getMode. It is true from the tap on title_right_right until one
     * of the three reset paths runs.
     */
    public boolean SelectMode = false;
    /**
     * True after InitView and the local tab, false after the cloud tab.
     */
    public boolean LocalMode = true;
    /**
     * Recreated by every initLocal call; initData and the reset paths reuse whichever instance is
     * current.
     */
    private PhotoAdapter pAdapter;
    /**
     * Holds the latest selection posted by PhotoAdapter as message 2. The upload and delete
     * actions read it, and delete empties it afterwards.
     */
    private List<Photo> upPhotos;
    private TextView title_center_text2;
    private TextView title_right_cancle;
    private ImageView deleted;
    private TextView upload;
    private RelativeLayout titlea, titleb, bottom;
    private ListView baby_listview;
    private BabyFragmentAdapter babyAdapter;
    private LinearLayout baby_layout;
    private int[] positions;
    private CustomTextView title_right;
    private CustomTextView title_left;
    private ImageView title_right_right;
    private MainActivity mainActivity;
    private List<String> localphotos;
    private List<BabyPhoto> bplist;
    private boolean isTag = false;
    /**
     * Holds the day groups currently bound to pAdapter. initLocal and initData replace it, and the
     * tap callback reads it at tap time.
     */
    private List<BabyPhoto> photoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainActivity; its showTab and hidTab are called when
        // select mode ends and starts.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params of fragment_baby are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_baby, null, false);
        InitView(view);
        return view;
    }

    private void InitView(View view) {
        title_left = (CustomTextView) view.findViewById(R.id.title_lefts);
        title_right = (CustomTextView) view.findViewById(R.id.title_right);
        title_left.setSelected(true);
        title_left.setTextColor(getResources().getColor(R.color.pink));
        title_center_text2 = (TextView) view.findViewById(R.id.title_center_text2);
        title_right_cancle = (TextView) view.findViewById(R.id.title_right_cancle);
        title_right_right = (ImageView) view.findViewById(R.id.title_right_right);
        upload = (TextView) view.findViewById(R.id.upload);
        deleted = (ImageView) view.findViewById(R.id.deleted);
        baby_layout = (LinearLayout) view.findViewById(R.id.baby_layout);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        title_right_cancle.setOnClickListener(this);
        title_right_right.setOnClickListener(this);
        titlea = (RelativeLayout) view.findViewById(R.id.title_a);
        titleb = (RelativeLayout) view.findViewById(R.id.title_b);
        bottom = (RelativeLayout) view.findViewById(R.id.bottom);
        upload.setOnClickListener(this);
        deleted.setOnClickListener(this);
        baby_listview = (ListView) view.findViewById(R.id.baby_listview);
        local_photo_gricview = (ListView) view.findViewById(R.id.local_photo_gricview);
        // The counter text is Chinese only for the zh-CN locale; every other locale, including
        // other zh regions, gets English.
        if (localLanguge() == 1) {
            title_center_text2.setText("已选0张图片");
        } else {
            title_center_text2.setText("0 Photos Selected");
        }
        //获取权限
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 120);
        }
        // The view always starts in local mode when it is created, whatever tab was showing
        // before.
        LocalMode = true;
        title_right.setSelected(false);
        title_left.setSelected(true);
        title_left.setTextColor(getResources().getColor(R.color.pink));
        title_right.setTextColor(getResources().getColor(R.color.colorWhite));
        // The dialog wraps a synchronous initLocal call on the same thread, so it opens and closes
        // around the storage scan.
        MyWindowsManage.showDialog(getActivity());
        initLocal();
        MyWindowsManage.closeDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Only request code 120 is handled. If the first result, storage, is granted, local photos are
     * rescanned; a denial or an empty result array finishes the host activity.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 120) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocal();
            } else {
                getActivity().finish();
            }
        }
    }


    /**
     * Needs pAdapter from an earlier initLocal call, which InitView guarantees. The adapter is
     * cleared and photoList replaced before the request, so the list stays blank until getData's
     * callback fills it. The user id comes from shared preferences when Preferences.getValue() is
     * "1" and from the open id when it is "2". Any other or empty value leaves it out of the
     * request.
     */
    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        pAdapter.clear();
        photoList = new ArrayList<>();
        if (Preferences.getValue() != null && Preferences.getValue().length() > 0) {
            if (Preferences.getValue().equals("1")) {
                map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
            } else if (Preferences.getValue().equals("2")) {
                map.put("user_id", Preferences.getOpen_id());
            }
        }
        Log.d("----", "--云相册用户ID-" + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
        getData(Constant.findPicture, map);

    }

    private void getData(String Url, HashMap<String, String> map) {
        new XUtilsRequest(getActivity()).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.i("------", "---云相册成功--" + result);
                if (result != null) {
                    // This endpoint signals success with code "0", unlike the upload endpoint,
                    // which uses "1".
                    if (result.getString("code").equals("0")) {
                        // data is read as an object keyed by the strings "0" to "n-1", each
                        // holding an array of photos.
                        Map maps = (Map) JSON.parse(result.getString("data"));
                        int size = maps.size();
                        // Walks the keys from highest to lowest, so keys "0", "1" and "2" land in
                        // photoList as 2, 1, 0. Keys are looked up by number: with keys "0" and
                        // "5", the loop asks for "1" and "0". The missing "1" throws inside the
                        // try and is skipped, and "5" is never read.
                        for (int i = size - 1; i >= 0; i--) {
                            try {
                                List<Photo> sslist = JSON.parseArray(maps.get("" + i).toString(), Photo.class);
                                if (sslist != null) {
                                    if (sslist.size() > 0) {
                                        // A group's time is its first photo's create_time. It must
                                        // parse as a long, or the catch drops the group; empty or
                                        // null groups are skipped.
                                        photoList.add(new BabyPhoto(Long.valueOf(sslist.get(0).getCreate_time()), sslist));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The same pAdapter instance is reused, so the tap callback set in
                        // initLocal also fires for cloud photos.
                        pAdapter.setList(photoList);
                        local_photo_gricview.setAdapter(pAdapter);
                    } else {
                        ToastView.makeTexts(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                // A failure is only logged; the list stays empty from initData's clear.
                Log.i("Joker", "request" + request + ex);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cloud tab: the select button is hidden and made unclickable, so select mode can only
            // be entered from the local tab. The photo list stays visible and is refilled by
            // initData.
            case R.id.title_right:
                title_right_right.setClickable(false);
                title_right_right.setVisibility(View.GONE);
                LocalMode = false;
                title_left.setSelected(false);
                title_right.setSelected(true);
                baby_listview.setVisibility(View.GONE);
                title_left.setTextColor(getResources().getColor(R.color.colorWhite));
                title_right.setTextColor(getResources().getColor(R.color.pink));
                initData();
                break;
            case R.id.title_right_cancle:
                // Cancel. The upload-success and delete paths repeat these reset steps, but only
                // this path shows the host's tabs again.
                mainActivity.showTab();
                // tag and list are static on PhotoAdapter, so they are reset through the class and
                // not through this fragment's pAdapter.
                PhotoAdapter.tag = false;
                isTag = false;
                // Flags are cleared before notifyDataSetChanged so the redrawn rows show nothing
                // checked.
                if (photoList != null) {
                    for (int i = 0; i < photoList.size(); i++) {
                        for (int j = 0; j < photoList.get(i).getPhoto().size(); j++) {
                            photoList.get(i).getPhoto().get(j).setIsSelected("false");
                        }

                    }
                }
                pAdapter.notifyDataSetChanged();
                SelectMode = false;
                positions = null;
                titleb.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                titlea.setVisibility(View.VISIBLE);
                if (localLanguge() == 1) {
                    title_center_text2.setText("已选0张图片");
                } else {
                    title_center_text2.setText("0 Photos Selected");
                }
                PhotoAdapter.list.clear();
                break;
            // Local tab: the select button is enabled again and storage is rescanned, which also
            // builds a new PhotoAdapter.
            case R.id.title_lefts:
                title_right_right.setClickable(true);
                title_right_right.setVisibility(View.VISIBLE);
                LocalMode = true;
                title_right.setSelected(false);
                title_left.setSelected(true);
                baby_listview.setVisibility(View.GONE);
                local_photo_gricview.setVisibility(View.VISIBLE);
                title_left.setTextColor(getResources().getColor(R.color.pink));
                title_right.setTextColor(getResources().getColor(R.color.colorWhite));
                initLocal();
                break;
            case R.id.title_right_right:
                // Entering select mode hides the host's tabs, shows the upload button and swaps
                // title_a for title_b with its selected count.
                mainActivity.hidTab();
                upload.setVisibility(View.VISIBLE);
                PhotoAdapter.tag = true;
                // Rebinds the rows so their grids take the select-mode click listener.
                pAdapter.notifyDataSetChanged();
                SelectMode = true;
                titlea.setVisibility(View.GONE);
                bottom.setVisibility(View.VISIBLE);
                titleb.setVisibility(View.VISIBLE);
                break;
            case R.id.upload:
                // Builds the upload form from upPhotos. Here the user id always comes from shared
                // preferences, not from the Preferences branch that initData uses.
                HashMap<String, String> map = new HashMap<>();
                boolean isVideo = true;
                map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
                map.put("operation_id", "");
                if (upPhotos != null && upPhotos.size() > 0) {
                    for (int i = 0; i < upPhotos.size(); i++) {
                        // Any path containing ".mp4" stops the loop with a toast and clears
                        // isVideo. Nothing is then sent, even if earlier images are already in the
                        // map.
                        if (upPhotos.get(i).getImg_url().contains(".mp4")) {
                            Toast.makeText(getActivity(), getString(R.string.toast_zhineng), Toast.LENGTH_SHORT).show();
                            isVideo = false;
                            break;
                        } else {
                            // Keys run image, image2, image3 and so on: three photos give image,
                            // image2 and image3, with no image1.
                            if (i == 0) {
                                map.put("image", upPhotos.get(i).getImg_url());
                            } else {
                                map.put("image" + (i + 1), upPhotos.get(i).getImg_url());
                            }
                        }
                    }
                } else {
                    // With no selection, the method returns before any request is made.
                    Toast.makeText(getActivity(), "请选择照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isVideo) {
                    UploadImage(Constant.uploadImage, map);
                }
                break;
            case R.id.deleted:
                showpop(baby_layout);
                break;
        }
    }

    /**
     * Shows a progress dialog, then posts the form; each callback branch that receives a result
     * closes the dialog. Success code "1" clears the selection the same way cancel does, but does
     * not call showTab, so the host's tabs stay as they were. Any other code shows the server's
     * message and keeps the selection.
     */
    private void UploadImage(String Url, HashMap<String, String> map) {
        MyWindowsManage.showDialog(getActivity(), getActivity().getResources().getString(R.string.uploading));
        new XUtilsRequest(getActivity()).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.i("Joker", "----onSuccess---" + result);
                if (result != null) {
                    if (result.getString("code").equals("1")) {
                        ToastView.makeTexts(getActivity(), getActivity().getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                        PhotoAdapter.tag = false;
                        isTag = false;
                        if (photoList != null) {
                            for (int i = 0; i < photoList.size(); i++) {
                                for (int j = 0; j < photoList.get(i).getPhoto().size(); j++) {
                                    photoList.get(i).getPhoto().get(j).setIsSelected("false");
                                }

                            }
                        }
                        pAdapter.notifyDataSetChanged();
                        SelectMode = false;
                        positions = null;
                        titleb.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                        titlea.setVisibility(View.VISIBLE);
                        if (localLanguge() == 1) {
                            title_center_text2.setText("已选0张图片");
                        } else {
                            title_center_text2.setText("0 Photos Selected");
                        }
                        PhotoAdapter.list.clear();
                    } else {
                        ToastView.makeTexts(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                Log.i("Joker", "request" + request + ex);
                MyWindowsManage.closeDialog();
            }
        });
    }

    /**
     * The Handler uses the looper of the thread that constructs the fragment. initLocal passes it
     * to each new PhotoAdapter, which posts selections to it.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 binds bplist to baby_listview through a BabyFragmentAdapter. Its
                // listener mirrors this fragment's getMode and SelectItemCount.
                case 1:
                    babyAdapter = new BabyFragmentAdapter(getActivity(), bplist);
                    babyAdapter.setSelectItemMode(new PhotoSelectItemLintener() {
                        @Override
                        public boolean getMode() {
                            return SelectMode;
                        }

                        @Override
                        public void SelectItemCount(int count) {
                            if (localLanguge() == 1) {
                                title_center_text2.setText("已选" + count + "张图片");
                            } else {
                                title_center_text2.setText(count + " Photos Selected");
                            }
                        }

                        @Override
                        public void selectItemlist(int[] li) {
                        }
                    });
                    baby_listview.setAdapter(babyAdapter);

                    break;
                case 2:
                    // Message 2 carries the adapter's current selection as a List of Photo. It
                    // replaces upPhotos, and the title shows its size, for example "3 Photos
                    // Selected" for three.
                    upPhotos = (List<Photo>) msg.obj;
                    if (localLanguge() == 1) {
                        title_center_text2.setText("已选" + upPhotos.size() + "张图片");
                    } else {
                        title_center_text2.setText(upPhotos.size() + " Photos Selected");
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the local view from scratch: a new PhotoAdapter bound to handle, a new photoList
     * and a fresh scan from MethodTool.getImagePathFromSD. Files are grouped by the calendar day
     * of their last-modified time, with the newest day first.
     */
    private void initLocal() {
        baby_listview.setVisibility(View.GONE);
        local_photo_gricview.setVisibility(View.VISIBLE);
        pAdapter = new PhotoAdapter(getActivity(), handle);
        photoList = new ArrayList<>();
        localphotos = MethodTool.getImagePathFromSD();
        // With no images, an empty list is bound and the method returns before the tap callback is
        // attached.
        if (localphotos == null || localphotos.size() == 0) {
            pAdapter.setList(photoList);
            local_photo_gricview.setAdapter(pAdapter);
            return;
        }
        try {
            ExifInterface ec = new ExifInterface(localphotos.get(0));
            ec.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<Long, List> map;
        // The reversed comparator makes the TreeMap iterate its keys in descending order, so the
        // newest day comes first.
        map = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return o2.compareTo(o1);
            }
        });

        if (localphotos.size() > 0 && localphotos != null) {
            // The try wraps the whole loop, so a ParseException ends the scan and keeps the groups
            // built so far.
            try {
                for (int i = 0; i < localphotos.size(); i++) {
                    File file = new File(localphotos.get(i));
                    // Paths whose file no longer exists are skipped.
                    if (file.exists()) {
                        // java.sql.Date.toString gives yyyy-mm-dd in the default time zone, and
                        // parsing it back gives that day's local midnight. Files modified at 09:15
                        // and 21:40 on the same day share one key. A file from the previous day
                        // gets a key 86,400,000 ms smaller, except across a daylight-saving
                        // change.
                        Date lastModDate = new Date(file.lastModified());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        long timeStart = sdf.parse(lastModDate.toString()).getTime();
                        if (map != null) {
                            // A new day gets a fresh list; later files from the same day are
                            // appended in scan order, and each starts unselected.
                            if (map.get(timeStart) != null) {
                                List<Photo> fileData = map.get(timeStart);
                                fileData.add(new Photo(localphotos.get(i), "false"));
                                map.put(timeStart, fileData);
                            } else {
                                List<Photo> fileData = new ArrayList<>();
                                fileData.add(new Photo(localphotos.get(i), "false"));
                                map.put(timeStart, fileData);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.d("---", "-map--" + map.size());
        if (map != null) {
            Iterator<Long> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Long k = iter.next();
                Log.d("---", "-k--" + k);
                // Each day becomes one BabyPhoto row in photoList, in the map's descending key
                // order.
                photoList.add(new BabyPhoto(k, map.get(k)));
            }
        }

        pAdapter.setList(photoList);
        local_photo_gricview.setAdapter(pAdapter);
        // In the tap callback, num is the row index in photoList and numt is the photo's index
        // within that row. It reads the photoList field at tap time, so after initData swaps in
        // cloud groups, it indexes those.
        pAdapter.setOnback(new PhotoAdapter.onDianzan() {
            @Override
            public void onDianzanCallBack(int num, int numt) {
                List<Photo> data = photoList.get(num).getPhoto();
                ArrayList<String> mData = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        mData.add(data.get(i).getImg_url());
                    }
                }
                // A path containing "mp4" opens an external player through ACTION_VIEW with type
                // video/mp4. Any other path opens PhotoPreview over the whole row, starting at the
                // tapped photo, with deleting turned off.
                if (!mData.get(numt).contains("mp4")) {
                    PhotoPreview.builder()
                            .setPhotos(mData)
                            .setCurrentItem(numt)
                            .setShowDeleteButton(false)
                            .start(getActivity());
                } else {
                    Uri uri = Uri.parse(mData.get(numt));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Log.v("onDianzanCallBack", uri.toString());
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * True while select mode shows its cancel button; MainActivity's Back then only leaves it.
     */
    public boolean isShowCancle() {
        return SelectMode;
    }

    /**
     * Leaves select mode as the cancel button does.
     */
    public void setHideCancle() {
        onClick(title_right_cancle);
    }

    /**
     * These are the fragment's own listener methods. SelectItemCount uses the same wording rule as
     * message 2 in handle.
     */
    @Override
    public boolean getMode() {
        return SelectMode;
    }

    @Override
    public void SelectItemCount(int count) {
        if (localLanguge() == 1) {
            title_center_text2.setText("已选" + count + "张图片");
        } else {
            title_center_text2.setText(count + " Photos Selected");
        }
    }

    @Override
    public void selectItemlist(int[] li) {

    }

    /**
     * Confirmation popup for deleting. leave only closes it; stay deletes every file in upPhotos
     * from storage, then rescans and leaves select mode.
     */
    private void showpop(View v) {
        View exit_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_exit, null);
        TextView leave = (TextView) exit_view.findViewById(R.id.leave);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        stay.setText("删除已选照片");
        leave.setText("取消");
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        content.setText(getResources().getString(R.string.photo_delete));
        final PopupWindow window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // If no selection message has arrived yet, upPhotos is null and nothing happens
                // after the popup closes.
                if (upPhotos != null) {
                    for (int i = 0; i < upPhotos.size(); i++) {
                        File deletefile = new File(upPhotos.get(i).getImg_url());
                        // The boolean returned by delete is ignored, so the toast counts the
                        // selected photos, not the files actually removed.
                        deletefile.delete();
                    }
                    if (upPhotos != null && upPhotos.size() > 0) {
                        Toast.makeText(getActivity(), "删除了" + upPhotos.size() + "张照片", Toast.LENGTH_SHORT).show();
                        upPhotos.clear();
                    } else {
                        Toast.makeText(getActivity(), "请选择需要删除的照片", Toast.LENGTH_SHORT).show();
                    }
                    // initLocal runs before the reset, so the reset acts on the new adapter and
                    // list; the rescanned photos already start unselected.
                    initLocal();
                    PhotoAdapter.tag = false;
                    isTag = false;
                    if (photoList != null) {
                        for (int i = 0; i < photoList.size(); i++) {
                            for (int j = 0; j < photoList.get(i).getPhoto().size(); j++) {
                                photoList.get(i).getPhoto().get(j).setIsSelected("false");
                            }
                        }
                    }
                    pAdapter.notifyDataSetChanged();
                    SelectMode = false;
                    positions = null;
                    titleb.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                    titlea.setVisibility(View.VISIBLE);
                    if (localLanguge() == 1) {
                        title_center_text2.setText("已选0张图片");
                    } else {
                        title_center_text2.setText("0 Photos Selected");
                    }
                    PhotoAdapter.list.clear();
                }
            }
        });
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The host window is dimmed to 0.4 alpha while the popup shows; the second dismiss
        // listener sets it back to 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // This replaces the ColorDrawable set above, so the popup keeps the BitmapDrawable
        // background.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置弹出窗体显示位置
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        //弹出框关闭时恢复窗口透明度
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // A PopupWindow keeps only one dismiss listener, so this one replaces the empty
                // listener set earlier.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Returns 1 only when the default locale's language is zh and its country is CN, and 0
     * otherwise; for example, zh-TW returns 0.
     */
    private int localLanguge() {
        String locale = Locale.getDefault().getLanguage();
        if ("zh".equals(locale)) {
            String country = Locale.getDefault().getCountry();
            if ("CN".equals(country)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }


}
