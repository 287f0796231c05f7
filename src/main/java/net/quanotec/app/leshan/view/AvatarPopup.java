/*
 * Lets the user take a photo or choose one from the gallery, sends the image to the system crop
 * activity, and saves the 100 by 100 result as a JPEG under Constants.getSDPath(), storing its
 * path in Constants.IMAGE_PATH before calling picDone. The host must pass each onActivityResult
 * request code and data to getStartPhotoZoom, which turns a camera or album result into a crop
 * request and a crop result into the saved file. Each intent is started through the fragment when
 * one is set, otherwise through the activity. The file name and camera Uri are static, set on
 * click and read when results arrive.
 */
package net.quanotec.app.leshan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;

public class AvatarPopup extends BasePopup {

    private static final int REQUEST_CODE_CAMERA = 1111; // 拍照
    private static final int REQUEST_CODE_ALBUM = 2222; // 系统相册
    private static final int REQUEST_CODE_CROP = 3333; // 结果
    private static final int AVATAR_WIDTH = 100; // 头像宽
    private static final int AVATAR_HEIGHT = 100; // 头像高
    private TextView mTvCancle; // 取消
    private TextView mTvCamera; // 拍照
    private TextView mTvPhoto; // 从相册中选择
    /**
     * Static, so the camera result reads the Uri chosen at the most recent camera click, even
     * across instances.
     */
    private static Uri mUri;
    /**
     * Set on every click; the camera output file and the saved crop are both named from this
     * value.
     */
    private static String mImageName;
    private OnPicDoneListener mDoneListener;
    private Fragment mFragment;


    public AvatarPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_icon);
        initViews();
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    private void initViews() {
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvCamera = (TextView) findViewById(R.id.tv_camera);
        mTvPhoto = (TextView) findViewById(R.id.tv_photo);
    }

    public void setDoneListener(OnPicDoneListener onPicDoneListener) {
        mDoneListener = onPicDoneListener;
    }

    @Override
    public void initListener(View.OnClickListener clickListener) {
        super.initListener(clickListener);
        mTvCancle.setOnClickListener(clickListener);
        mTvCamera.setOnClickListener(clickListener);
        mTvPhoto.setOnClickListener(clickListener);
    }

    /**
     * Acts on the request code alone, with no result code: the camera case crops the file at mUri
     * because the photo was written there through EXTRA_OUTPUT, the album case crops the content
     * Uri carried in data, and the crop case saves only when data is present. Other codes are
     * ignored.
     */
    public void getStartPhotoZoom(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                startPhotoZoom(mUri);
                break;
            case REQUEST_CODE_ALBUM:
                startPhotoZoom(data.getData());
                break;
            case REQUEST_CODE_CROP:
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }

    /**
     * 裁剪
     *
     * @param uri 图片文件地址
     */
    private void startPhotoZoom(Uri uri) {
        // Aspect 4:4 gives a square. The output is 100 by 100. With return-data the bitmap
        // comes back in the "data" extra that setPicToView reads.
        Intent intentPic = new Intent("com.android.camera.action.CROP");
        intentPic.setDataAndType(uri, "image/*");
        intentPic.putExtra("crop", "true");
        intentPic.putExtra("aspectX", 4);
        intentPic.putExtra("aspectY", 4);
        intentPic.putExtra("outputX", AVATAR_WIDTH);
        intentPic.putExtra("outputY", AVATAR_HEIGHT);
        intentPic.putExtra("return-data", true);
        intentPic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intentPic.putExtra("noFaceDetection", true);
        intentPic.putExtra("scale", true);
        // With a fragment set, the crop result is delivered to the fragment's onActivityResult,
        // which must forward it here.
        if (mFragment == null) {
            startActivityForResult(intentPic, REQUEST_CODE_CROP);
        } else {
            mFragment.startActivityForResult(intentPic, REQUEST_CODE_CROP);
        }

    }

    /**
     * 保存裁剪出来的图片，并通知监听器
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {

        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // 取得裁剪后的图片
            Bitmap photo = extras.getParcelable("data");
            // write returns null if saving fails, so IMAGE_PATH may be null when picDone runs;
            // mDoneListener must be set before a crop result arrives.
            Constants.IMAGE_PATH = write(photo);
            mDoneListener.picDone();
        }

    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 保存图片到本地
     *
     * @param bm
     * @return
     */
    private String write(Bitmap bm) {

        File file = new File(Constants.getSDPath());

        // The directory is created first, since FileOutputStream does not create missing parent
        // directories.
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(Constants.getSDPath(), mImageName);

        String path = null;
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Bitmap2Bytes(bm));
            out.flush();
            out.close();
            // path is set only after the write and close succeed; on any exception it stays null.
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onClick(View v) {

        // A fresh timestamped name is chosen on every click, including cancel, before the SD card
        // check.
        mImageName = "FREEPAI_ICON_" + System.currentTimeMillis() + ".jpg";
        String sdPath = Constants.getSDPath();
        // When reached through the shared click listener, the popup has already been dismissed if
        // outside touch is on, so returning here only skips the action.
        if (!Constants.isExistSD()) {
            showToast(R.string.no_sdcard);
            return;
        }

        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_photo:
                Intent intentPick = new Intent(Intent.ACTION_PICK);
                intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (mFragment == null) {
                    startActivityForResult(intentPick, REQUEST_CODE_ALBUM);
                } else {
                    mFragment.startActivityForResult(intentPick, REQUEST_CODE_ALBUM);
                }
                break;
            case R.id.tv_camera:

                // The camera writes the full photo to this file; the REQUEST_CODE_CAMERA result
                // later crops it through mUri.
                File sdcardTempFile = new File(sdPath, mImageName);
                mUri = Uri.fromFile(sdcardTempFile);

                Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentImage.addCategory(Intent.CATEGORY_DEFAULT);
                // 指定调用相机拍照后的照片存储的路径
                intentImage.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                if (mFragment == null) {
                    startActivityForResult(intentImage, REQUEST_CODE_CAMERA);
                } else {
                    mFragment.startActivityForResult(intentImage, REQUEST_CODE_CAMERA);
                }
                break;

        }

    }

    public interface OnPicDoneListener {
        public void picDone();
    }

}
