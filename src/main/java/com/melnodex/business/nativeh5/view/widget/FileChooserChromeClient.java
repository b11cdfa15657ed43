/*
 * Bridges a WebView's file upload request to an Android image picker that also offers the device's
 * camera apps. onShowFileChooser keeps the WebView callback and asks for permissions; once
 * granted, it prepares a camera output Uri and starts a chooser with request code 1. The host
 * activity must forward its activity result to handleActivityResult, which turns the returned
 * intent into Uris and hands them back to the WebView. The pending callbacks and cameraUri are
 * fields shared across these steps, and each path that delivers a value clears its callback.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melnodex.business.share.FileProviderHelper;
import com.melnodex.zhuiju.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionCallback;
import unnamed.PermissionHelper;
import unnamed.ResUtils;

public class FileChooserChromeClient extends WebChromeClient {

    /**
     * Callback handed over by the WebView. It is set in onShowFileChooser and cleared after it
     * receives a value.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uriCallback;
    /**
     * Uri the camera apps are told to write into. It is read again when the result arrives, so it
     * must outlive the chooser launch.
     */
    private Uri cameraUri;
    private Activity activity;

    public FileChooserChromeClient(Activity activity) {
        this.activity=activity;
    }

    // 处理文件选择（关键方法）
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        openImageChooser(); // 打开文件选择器
        // Returning true means this client must later call filePathCallback: on a result, or with
        // null when permissions are denied.
        return true; // 返回true告知WebView我们已处理
    }

    public void handleActivityResult( int requestCode, int resultCode, Intent intent){
        if (uriCallback == null && filePathCallback == null) {
            return;
        }
        // 获取回调结果
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();

        // 处理 Lollipop (API 21) 及以上版本的回调
        if (filePathCallback != null) {
            // Leaves the result handling to handleChooserResult, which filters on request code 1.
            handleChooserResult(requestCode, resultCode, intent);
        }
        // 处理旧版本的回调
        else if (uriCallback != null) {
            // A missing or cancelled result falls back to cameraUri, so a cancelled pick still
            // delivers that Uri on this path.
            if (result == null) {
                // 没有结果时返回拍照的Uri
                uriCallback.onReceiveValue(cameraUri);
                uriCallback = null;
            } else {
                // 否则返回选择的结果
                uriCallback.onReceiveValue(result);
                uriCallback = null;
            }
        }
    }

    @SuppressLint("NewApi")
    private void openImageChooser() {
        // Storage write grants nothing from Android 11 and is always denied from 13: asked only below 11.
        String[] permissions=new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? 2 : 1];
        permissions[0]=Manifest.permission.CAMERA;
        if (permissions.length > 1) {
            permissions[1]=Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        PermissionHelper.getInstance().requestPermissions(activity, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // 创建 Camera 拍摄意图
                String folder = ResUtils.getString(R.string.du);
                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File pictureDirectory = new File(externalDataDir, folder);
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                // 创建保存图片的文件
                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(pictureDirectory + File.separator + fileName);
                // Stored in the field because the result handler returns it when the camera
                // answers without data.
                cameraUri = FileProviderHelper.getUriForFile(activity,imageFile);
                List<Intent> cameraIntents = new ArrayList<>();
                final Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = activity.getPackageManager();
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                        captureIntent, 0);
                // Builds one explicit intent per installed camera activity, each carrying
                // EXTRA_OUTPUT so the photo lands in imageFile.
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent i = new Intent(captureIntent);
                    i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    i.setPackage(packageName);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    cameraIntents.add(i);
                }
                // 创建文件选择器意图
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

                // 启动选择器
                startChooserActivity(chooserIntent, 1);
            }
            @Override
            public void onDenied() {
                // Releases the WebView with a null result so the page is not left waiting for a
                // file.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
    }
    private void startChooserActivity(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, and the callback stays pending.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // An OK result with no intent is taken as a capture into cameraUri.
                if (data == null) {
                    results = new Uri[]{cameraUri};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // Multi-item results are copied one Uri per clip item.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A single data string replaces any clip results. For example, an intent with
                    // two clip items and a data string yields an array with just the parsed data
                    // string.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // Results stay null when the result was not OK, or when an OK intent had neither clip
            // data nor a data string.
            if (results != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else {
                // An OK result with an empty intent delivers cameraUri; a cancelled one delivers null.
                Uri[] result = resultCode == Activity.RESULT_OK ? new Uri[]{cameraUri} : null;
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }
}
