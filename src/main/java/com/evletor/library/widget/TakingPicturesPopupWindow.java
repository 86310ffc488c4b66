package com.evletor.library.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.evletor.library.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照 / 从相册选择: hands the picture back as the path of a local file.
 * <p>
 * The host doesn't pass on its activity results, so a fragment without a view, added to the
 * host by initGalleryFinal, asks for the permissions and starts the camera or the gallery, and
 * gets their answers. mContext must be a FragmentActivity.
 */
public class TakingPicturesPopupWindow extends TwoChoicePopupWindow {

    private static final int REQUEST_CAMERA = 0x51;
    private static final int REQUEST_GALLERY = 0x52;
    private static final int REQUEST_PERMISSION = 0x53;
    private static final String FRAGMENT_TAG = "TakingPicturesPopupWindow";

    private onCameraClickListener onCameraClickListener;
    private PictureFragment fragment;
    /** The choice waiting for the permission answer: REQUEST_CAMERA, REQUEST_GALLERY, or 0. */
    private int pendingRequest;
    /** Where the camera writes the photo. */
    private File cameraFile;

    public TakingPicturesPopupWindow(Context context) {
        super(context, "拍照", "从相册选择");
    }

    /**
     * 初始化相册: adds the helper fragment to the host, or takes over the one an earlier popup
     * added, so that the answers come to this popup. Call it before show.
     */
    public void initGalleryFinal() {
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        fragment = (PictureFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PictureFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.popupWindow = this;
    }

    public void setOnCameraClickListener(onCameraClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    /**
     * flag: avatars pass false, picture notes and book covers true. What it should change is
     * not known; both give the picture as it was taken or picked.
     */
    public void show(View view, boolean flag) {
        showAtBottom(view);
    }

    /** 1: 拍照, 2: 从相册选择. */
    @Override
    protected void onChoice(int choice, String label) {
        choose(choice == 1 ? REQUEST_CAMERA : REQUEST_GALLERY);
    }

    private void choose(int request) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(request)) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            start(request);
        } else {
            pendingRequest = request;
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    private static String[] permissionsFor(int request) {
        if (request == REQUEST_CAMERA) {
            // the photo goes to the app's own folder, which needs no storage permission
            return new String[]{Manifest.permission.CAMERA};
        }
        // from Android 13 on a picked image needs no permission, and this one is never granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    /**
     * The answer to the popup's permission request, from its helper fragment. Hosts forward
     * their own permission answers here too; those carry the request code the support library
     * gave the fragment's request, not REQUEST_PERMISSION, and are left alone.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || pendingRequest == 0) {
            return;
        }
        int request = pendingRequest;
        pendingRequest = 0;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            start(request);
        } else {
            ToastUtils.Toast(mContext, request == REQUEST_CAMERA ? "请允许使用相机" : "请允许读取相册");
        }
    }

    private void start(int request) {
        if (request == REQUEST_CAMERA) {
            // file_paths shares external storage only, so the photo goes to the external cache
            cameraFile = new File(mContext.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            // authority com.cysarix.dushu.fileprovider, declared in the app's manifest
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragment.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (cameraFile != null && cameraFile.length() > 0) {
                onCameraClickListener.onReturnPicture(cameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // the gallery answers with a content uri: the picture is copied to a file of the app
            File file = new File(mContext.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = mContext.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                ToastUtils.Toast(mContext, "图片读取失败");
                return;
            }
            onCameraClickListener.onReturnPicture(file.getAbsolutePath());
        }
    }

    public interface onCameraClickListener {
        /** path: a local file holding the picture. */
        void onReturnPicture(String path);
    }

    /**
     * Starts the camera or the gallery and asks for permissions on the popup's behalf, and hands
     * it their answers. Public with no arguments so the host can re-create it; a re-created one
     * has no popup and drops the answers.
     */
    public static class PictureFragment extends Fragment {
        TakingPicturesPopupWindow popupWindow;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (popupWindow != null) {
                popupWindow.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (popupWindow != null) {
                popupWindow.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
