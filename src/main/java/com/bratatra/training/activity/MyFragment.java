/*
 * Builds the personal settings screen: an avatar, a name label and a grouped settings list whose
 * taps open login, profile, web, feedback or about screens depending on whether a user is signed
 * in. Login state is copied into the shared Constant.isLogin flag in onCreateView and then read by
 * onStart, the click handlers and the avatar loader. The avatar comes from a per-user JPEG in
 * app-private storage when one exists, otherwise from the user's portrait file. Changing it runs a
 * chain of activity results: a gallery pick (code 0) or camera shot (code 1) leads to a square
 * crop (code 2), whose bitmap is shown, saved privately and externally, then uploaded and linked
 * to the user record.
 */
package com.bratatra.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.bratatra.training.R;
import com.bratatra.training.adapter.MySetAdapter;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;
import com.bratatra.training.view.CircleImageView;
import com.bratatra.training.view.MyListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/***
 * “我的”页面Fragment
 */
public class MyFragment extends Fragment {
    /**
     * Used only as the log tag for upload progress.
     */
    private static final String TAG = "MyFragment";
    /**
     * Key under which newInstance stores the section number; nothing in this class reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    // 拍照临时图片
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Created in onCreate and replaced by a new instance in onStart for a signed-in user; logout
     * notifies whichever instance is current.
     */
    private MySetAdapter adapter;
    private RelativeLayout relativeMe;
    /**
     * Holds the row maps; list receives the same map objects, so changing a row's "value" here
     * also changes what the adapter shows.
     */
    private List<HashMap<String, String>> listData;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MyFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle so the framework can restore it when
        // it recreates the fragment.
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private CircleImageView mImageView;
    private TextView mTextView;
    private MyListView mListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because list is null until it runs, and the adapter is built
        // from list and groupkey.
        initData();
        adapter = new MySetAdapter(getActivity(), list, groupkey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);

        // The flag is set from the SDK's cached current user each time the view is built; later
        // code checks the flag instead of asking again.
        if (AVUser.getCurrentUser() == null) {
            Constant.isLogin = false;
        } else {
            Constant.isLogin = true;
        }

        // Runs after onCreate, so the adapter handed to the list view already exists.
        initView(rootView);


        return rootView;
    }

    protected void initView(View rootview) {
        ((ScrollView) rootview.findViewById(R.id.scrollView)).smoothScrollTo(0, 20);
        mImageView = (CircleImageView) rootview.findViewById(R.id.user_avatar);
        mImageView.setOnClickListener(onClickListener);
        //默认头像
        mImageView.setImageResource(R.mipmap.icon);
        mTextView = (TextView) rootview.findViewById(R.id.text_name);
        mTextView.setOnClickListener(onClickListener);
        //设置用户名称
        if (AVUser.getCurrentUser() != null) {
            // Set here to the login name; onResume and onStart overwrite Constant.username with
            // the "nickname" field, and onStart is what puts it on screen.
            Constant.username = AVUser.getCurrentUser().getUsername();
        }

        mListView = (MyListView) rootview.findViewById(R.id.listView);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setAdapter(adapter);
        //listView不获取焦点
        mListView.setFocusable(false);

        relativeMe = (RelativeLayout) rootview.findViewById(R.id.relative_me);
        relativeMe.setOnClickListener(onClickListener);

    }


    /**
     * Data given to MySetAdapter; null until initData runs and replaced by a new list on every
     * call.
     */
    private List<HashMap<String, String>> list = null;

    /**
     * Section header keys; cleared before refilling so that repeated initData calls (onCreate,
     * then every signed-in onStart) do not add duplicates.
     */
    private List<String> groupkey = new ArrayList<String>();

    /**
     * Builds the rows in display order, with header rows keyed by a group key and a null value;
     * itemClickListener dispatches on position, so keep this order in step with its cases.
     */
    public void initData() {
        list = new ArrayList<HashMap<String, String>>();
        groupkey.clear();
        groupkey.add("A");
        groupkey.add("B");
        groupkey.add("C");
        listData = new ArrayList<HashMap<String, String>>();
        // Header row for the first group.
        HashMap<String, String> hs = new HashMap<String, String>();
        hs.put("key", "A");
        hs.put("value", null);
        listData.add(hs);
        //1
        hs = new HashMap<String, String>();
        hs.put("key", "智能刷题数");
        hs.put("value", "10");
        //2
        hs = new HashMap<String, String>();
        hs.put("key", "推送设置");
        hs.put("value", "");
        listData.add(hs);
        // Header row for the second group.
        hs = new HashMap<String, String>();
        hs.put("key", "B");
        hs.put("value", null);
        listData.add(hs);
        //1
        hs = new HashMap<String, String>();
        hs.put("key", "合作企业");
        hs.put("value", null);
        listData.add(hs);
        //2
        hs = new HashMap<String, String>();
        hs.put("key", "媒体报道");
        hs.put("value", null);
        listData.add(hs);
        hs = new HashMap<String, String>();
        hs.put("key", "意见反馈");
        hs.put("value", null);
        listData.add(hs);

        hs = new HashMap<String, String>();
        hs.put("key", "关于猿圈");
        hs.put("value", null);
        listData.add(hs);

        // Adds the same map references rather than copies, which is what lets logout clear values
        // through listData.
        list.addAll(listData);
    }

    /**
     * Runs every time the fragment returns to the foreground, after onStart, so the cached
     * nickname and avatar are refreshed when coming back from other activities.
     */
    @Override
    public void onResume() {
        //设置用户名称
        if (AVUser.getCurrentUser() != null) {
            Constant.username = AVUser.getCurrentUser().getString("nickname");
        }
        //设置头像
        initImageView();
        super.onResume();
    }

    @Override
    public void onStart() {
        // When true, getCurrentUser is dereferenced directly, so this path depends on the flag
        // only being true while a user is cached.
        if (Constant.isLogin) {
            Constant.username = AVUser.getCurrentUser().getString("nickname");
            mTextView.setText(Constant.username);
            initData();
            // A fresh adapter is built over the new list returned by initData and swapped into the
            // list view.
            adapter = new MySetAdapter(getActivity(), list, groupkey);
            mListView.setAdapter(adapter);
            //设置头像
            initImageView();
        }else {
            // Signed out: show the not-logged-in label and the default icon.
            mTextView.setText(getResources().getString(R.string.no_login));
            mImageView.setImageResource(R.drawable.icon);
        }
        super.onStart();
    }

    /**
     * Looks for "<objectId>.jpg" in app-private files first; for objectId abc that is
     * filesDir/abc.jpg, the same name saveImage(Bitmap) writes. Only when that file is missing
     * does it show the default icon and fetch the user's "portrait" file in the background. Does
     * nothing when signed out.
     */
    private void initImageView() {
        if (Constant.isLogin) {
            //先去查看本地是否有图片
            File file = new File(getActivity().getFilesDir(), AVUser.getCurrentUser().getObjectId() + ".jpg");
            if (file.exists()) {
                mImageView.setImageBitmap(UtilMethod.getUserImageFile(getActivity(),
                        AVUser.getCurrentUser().getObjectId(), AVUser.getCurrentUser().getObjectId()));
            } else {//没找到就初始化
                mImageView.setImageResource(R.drawable.icon);
                AVFile portraitFile = AVUser.getCurrentUser().getAVFile("portrait");
                if (portraitFile != null) {
                    portraitFile.getDataInBackground(new GetDataCallback() {

                        @Override
                        public void done(byte[] data, AVException e) {
                            // On success UtilMethod.saveImage receives the bytes, the local file
                            // name and the image view; on failure the default icon stays and no
                            // local file is written, so the next call tries the download again.
                            if (e == null) {
                                UtilMethod.saveImage(getActivity(), data, AVUser.getCurrentUser().getObjectId() + ".jpg", mImageView);
                            } else {
                                mImageView.setImageResource(R.drawable.icon);
                            }
                        }
                    });
                } else {//未设置
                    mImageView.setImageResource(R.drawable.icon);
                }
            }
        }
    }

    /**
     * 点击事件处理
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each of the three views sends a signed-out user to LoginActivity; a signed-in tap
            // opens the avatar picker, the profile screen or the name editor.
            switch (v.getId()) {
                case R.id.user_avatar:
                    if (Constant.isLogin) {
                        uploadAvatar();
                    } else {
                        startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.relative_me:
                    if (Constant.isLogin) {
                        startActivity(new Intent().setClass(getActivity(), MeActivity.class));
                    } else {
                        startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.text_name:
                    if (Constant.isLogin) {
                        String name = "";
                        if (Constant.isLogin) {
                            name = AVUser.getCurrentUser().getUsername();
                        }
                        // The login name goes in as "value" and the number 1 as "type" for the
                        // editor screen.
                        startActivity(new Intent().setClass(getActivity(), EditUserInfoActivity.class)
                                .putExtra("value", name).putExtra("type", 1));
                    } else {
                        startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept in a field so the confirm and cancel handlers can dismiss the dialog they belong to.
     */
    private MaterialDialog mMaterialDialog = null;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // Positions 1 and 2 only act for a signed-out user, sending them to login; a signed-in
            // tap on those rows does nothing here.
            switch (index) {
                case 1:
                    if (!Constant.isLogin) {
                        startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    }
                    break;
                case 2:
                    if (!Constant.isLogin) {
                        startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                    }
                    break;
                //合作企业(跳转显示合作企业)
                case 3:
                    startActivity(new Intent().setClass(getActivity(), WebViewActivity.class).putExtra("value", "http://www.training-site.example/partner-companies.htm"));
                    break;
                //媒体报道[跳转显示信息页面]
                case 4:
                    startActivity(new Intent().setClass(getActivity(), WebViewActivity.class).putExtra("value", "http://www.training-site.example/media-reports.htm"));
                    break;
                //反馈意见
                case 5:
                    // Opens the feedback SDK's built-in conversation screen.
                    FeedbackAgent agent = new FeedbackAgent(getActivity());
                    /*调起SDK自带的反馈页面*/
                    agent.startDefaultThreadActivity();
                    break;
                //关于猿圈
                case 6:
                    startActivity(new Intent().setClass(getActivity(), AboutAsActivity.class));
                    break;
                //退出登录
                case 7:
                    // Logout is offered only while signed in.
                    if (Constant.isLogin) {
                        logout();
                    }
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * 退出登录
     */
    private void logout() {
        // Shows a confirm dialog; only the positive button logs out, while the negative one just
        // closes it.
        mMaterialDialog = new MaterialDialog(getActivity()).setTitle("提示")
                .setMessage("确定退出登录？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SDK session is cleared and then the shared flag set false, so later
                        // onStart and onResume calls take the signed-out path.
                        AVUser.logOut();
                        Constant.isLogin = false;
                        //初始化头像
                        mImageView.setImageResource(R.mipmap.icon);
                        mTextView.setText(getResources().getString(R.string.no_login));
                        // Clears every row value in place; because list shares these maps,
                        // notifying the current adapter is enough to redraw without rebuilding it.
                        for (int i = 0; i < listData.size(); i++) {
                            listData.get(i).put("value", null);
                        }
                        adapter.notifyDataSetChanged();
                        mMaterialDialog.dismiss();
                    }

                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();

    }


    /**
     * Shows the choices in a MaterialDialog wrapping a ListView; position 0 starts the gallery
     * with request code 0 and position 1 the camera with request code 1, the codes
     * onActivityResult dispatches on.
     */
    private void uploadAvatar() {

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        arrayAdapter.add("从手机相册选择");

        ListView lv = new ListView(getActivity());
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float scale = getResources().getDisplayMetrics().density;
        // Converts 8dp to pixels rounded to nearest: at density 2.0, 8 × 2 + 0.5 = 16.5 gives 16;
        // at density 1.5, 12.5 gives 12.
        int dpAsPixels = (int) (8 * scale + 0.5f);
        lv.setPadding(0, dpAsPixels, 0, dpAsPixels);
        lv.setDividerHeight(0);
        lv.setAdapter(arrayAdapter);

        final MaterialDialog alert = new MaterialDialog(getActivity())
                .setTitle("更新头像")
                .setContentView(lv);
        //item点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                switch (position) {
                    case 0:
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_PICK);
                        openAlbumIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(openAlbumIntent, 0);
                        // The picker dialog is closed once the gallery activity is launched.
                        alert.dismiss();
                        break;
                    case 1:
                        /** 用来打开相机的Action  **/
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(getImageByCamera, 1);
                        alert.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // The OK button only closes the dialog; choosing a row is what starts a pick.
        alert.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        }).show();
    }

    /**
     * Drives the avatar chain by request code: gallery (0) and camera (1) results both go to
     * startPhotoZoom, whose crop comes back as code 2 and is handled by getImageToView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick, capture or crop is ignored for every request code.
        if (resultCode != Activity.RESULT_CANCELED) { // 当用户没有点击取消时
            switch (requestCode) {
                case 0: // 调用Gallery返回的
                    startPhotoZoom(data.getData());
                    break;
                case 1: // 调用相机返回的
                    // The camera result is cropped from a file under external storage, so it needs
                    // an SD card; without one only a toast is shown.
                    if (UtilMethod.hasSdcard()) {// 判断内存卡是否存在
                        File tempFile = new File(Environment
                                .getExternalStorageDirectory() + IMAGE_FILE_NAME);

                        startPhotoZoom(Uri.fromFile(tempFile));

                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2: // 调用系统图片裁剪功能返回的
                    // A crop that returns no intent is skipped, leaving the current avatar
                    // unchanged.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统图片裁剪功能，裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks an external crop activity for a 1:1 region scaled to 200 × 200 and returned inline
        // ("return-data"), so the bitmap arrives in the result extras under "data" with request
        // code 2.
        Intent getImageByCrop = new Intent("com.android.camera.action.CROP");
        getImageByCrop.setDataAndType(uri, "image/*");
        getImageByCrop.putExtra("crop", "true");
        getImageByCrop.putExtra("aspectX", 1);// 裁剪框比例
        getImageByCrop.putExtra("aspectY", 1);
        getImageByCrop.putExtra("outputX", 200);// 输出图片大小
        getImageByCrop.putExtra("outputY", 200);
        getImageByCrop.putExtra("return-data", true);
        startActivityForResult(getImageByCrop, 2);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        // With no extras nothing is shown, saved or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            mImageView.setImageDrawable(drawable);
            //保存图片到本地和SD卡，并上传
            saveImage(photo);
            saveImageInSDCard(photo, Environment.getExternalStorageDirectory() + File.separator + AVUser.getCurrentUser().getObjectId() + ".jpg");
        }
    }

    /**
     * 将bitmap保存成文件
     * <p/>
     * bitmap		保存的bitmap数据源
     */
    public void saveImage(Bitmap bitmap) {
        FileOutputStream mFileOutputStream = null;
        try {
            String userId = AVUser.getCurrentUser().getObjectId();
            //打开流，说明创建文件
            mFileOutputStream = getActivity().openFileOutput(userId + ".jpg",
                    Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();//io流
            //bitmap压缩成质量压缩流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            //写入直接创建的文件
            mFileOutputStream.write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mFileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将bitmap保存成文件
     * <p/>
     * bitmap		保存的bitmap数据源
     * path		保存路径
     */
    public void saveImageInSDCard(Bitmap bitmap, String path) {
        try {
            FileOutputStream mFileOutputStream = new FileOutputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();//io流
            //bitmap压缩成质量压缩流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());//创建流
            int tmp = 0;//存储临时数据
            //写入到sd卡
            while ((tmp = isBm.read()) != -1) {
                mFileOutputStream.write(tmp);
            }
            mFileOutputStream.close();
            isBm.close();
            // Called only after the output stream is closed, so the upload reads the complete
            // file.
            uploadImage(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将本地图片文件上传到云服务器
     */
    public void uploadImage(String path) {
        // Wraps the local file as an AVFile named "<objectId>.jpg", puts it in the user's
        // "portrait" field and starts two background saves: the file upload, which on success
        // stores the file's object id in "headPortrait" through updateUserInfo, and the user
        // record save. Upload progress is only logged.
        try {
            final AVFile file = AVFile.withAbsoluteLocalPath(AVUser.getCurrentUser().getObjectId() + ".jpg", path);
            final AVUser avUser = AVUser.getCurrentUser();
            avUser.put("portrait", file);

            file.saveInBackground(new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) { //保存到表
                        updateUserInfo("headPortrait", file.getObjectId());
                    }
                }
            }, new ProgressCallback() {

                @Override
                public void done(Integer percentDone) {
                    Log.i(TAG, "uploading: " + percentDone);
                }
            });
            avUser.saveInBackground(new SaveCallback() {

                @Override
                public void done(AVException e) {
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新表中字段
     */
    public void updateUserInfo(String key, String value) {
        AVUser user = AVUser.getCurrentUser();
        user.put(key, value);
        user.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException e) {
            }
        });
    }

}
