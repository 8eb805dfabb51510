/*
 * Lets a WebView page pick a file for upload by taking a photo or choosing documents, then returns
 * the result to the chrome client that started it. onCreate gets that client from a binder wrapper
 * in the intent extras, falling back to the saved state, and finishes at once if neither holds
 * one. The chooser view's three buttons lead to a permission request, then the camera or document
 * picker, or a cancel. Every path ends by calling receivedFileValue on the client and then finish.
 * The permission parameters built in initParams must exist before any button is handled.
 */
package com.torvinor.support.basewebview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.torvinor.support.base.utils.PermissionUtils;
import com.landaRen.support.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class WebViewFileChooserActivity extends Activity {

    private static final int FILE_CHOOSER_RESULT_CODE = 100;
    /**
     * Results with request codes 101 and 102 are the only ones this activity handles itself in
     * onActivityResult.
     */
    private static final int CAMERA_ACTIVITY_REQUEST_CODE = 101;
    private static final int DOCUMENT_ACTIVITY_REQUEST_CODE = 102;
    /**
     * Passed to PermissionUtils along with the callbacks, so permission results can be matched
     * back to the right request.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 200;
    private static final int CAMERA_REQUEST_CODE = 201;

    private PermissionUtils.RequestPermissionParam requestCameraPermissionParam;
    private PermissionUtils.RequestPermissionParam requestPhotosPermissionParam;
    /**
     * Carries the chrome client object inside the intent extras, and is put into the saved state
     * so a recreated activity can find it again.
     */
    private ObjectWrapperForBinder binder;
    private WebViewChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The key "chromeClient" is shared with onSaveInstanceState and onRestoreInstanceState, so
        // all three must match.
        IBinder iBinder = extras.getBinder("chromeClient");
        if (iBinder instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) iBinder;
        }

        if (binder == null) {
            iBinder = savedInstanceState.getBinder("chromeClient");
            if (iBinder instanceof ObjectWrapperForBinder) {
                binder = (ObjectWrapperForBinder) iBinder;
            }
        }

        // Without a client there is nothing to report a result to, so the activity closes before
        // building any UI.
        if (binder == null) {
            finish();
            return;
        }
        chromeClient = (WebViewChromeClient) binder.getData();

        FileChooserView chooserView = new FileChooserView(this);
        chooserView.setFileChooserClickListener(new FileChooserView.FileChooserClickListener() {
            @Override
            public void onCameraClick() {
                onCameraSelected();
            }

            @Override
            public void onPhotosClick() {
                onDocumentSelected();
            }

            @Override
            public void onCancelClick() {
                cancelFileChosen();
            }
        });
        hideSystemUI();
        // From API 28 the content is also laid out under the display cutout along the short edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        setContentView(chooserView);
        // The two permission fields are read on button clicks without null checks, so they are
        // filled here before the view can take input.
        initParams();
    }

    private void initParams() {
        String settingTitle = "";
        String settingMsg = "";
        // Strings are looked up by key through Tools. The cancel and confirm labels are shared by
        // the camera and photos requests.
        String settingCancel = Tools.getString("file_upload_setting_cancel");
        String settingConfirm = Tools.getString("file_upload_setting_confirm");
        String tips ="";
        String tipsConfirm = Tools.getString("tips_button_confirm");
        PermissionUtils.GotoSettingUIParam settingUIParam = null;
        PermissionUtils.TipsUIParam tipsUIParam = null;
        PermissionUtils.RequestPermissionParam param = null;
        // camera
        settingTitle = Tools.getString("file_upload_setting_camera_title");
        settingMsg = Tools.getString("file_upload_setting_camera_tip");
        settingUIParam = new PermissionUtils.GotoSettingUIParam(settingTitle, settingMsg,
                settingCancel, settingConfirm);
        tips = Tools.getString("tips_request_camera_permission");
        tipsUIParam = new PermissionUtils.TipsUIParam(tips, tipsConfirm);
        // On a grant the camera opens; on a denial the chooser is cancelled and the client
        // receives no file.
        param = new PermissionUtils.RequestPermissionParam(CAMERA_REQUEST_CODE, Manifest.permission.CAMERA,
                new PermissionUtils.RequestPermissionResultCallback() {
            @Override
            public void onSuccess() {
                toCameraApp();
            }

            @Override
            public void onFailure() {
                cancelFileChosen();
            }
        }, tipsUIParam, settingUIParam);
        requestCameraPermissionParam = param;
        // photos
        settingTitle = Tools.getString("file_upload_setting_photos_title");
        settingMsg = Tools.getString("file_upload_setting_photos_tip");
        settingUIParam = new PermissionUtils.GotoSettingUIParam(settingTitle, settingMsg,
                settingCancel, settingConfirm);
        tips = Tools.getString("tips_request_photos_permission");
        tipsUIParam = new PermissionUtils.TipsUIParam(tips, tipsConfirm);
        // Below API 33 the photos button is gated on WRITE_EXTERNAL_STORAGE before the document
        // picker opens.
        param = new PermissionUtils.RequestPermissionParam(WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionUtils.RequestPermissionResultCallback() {
            @Override
            public void onSuccess() {
                toDocument();
            }

            @Override
            public void onFailure() {
                cancelFileChosen();
            }
        }, tipsUIParam, settingUIParam);
        requestPhotosPermissionParam = param;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Permission outcomes go to PermissionUtils, which holds the request codes and callbacks
        // built in initParams.
        PermissionUtils.Companion.onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }

    private void cancelFileChosen() {
        // A null intent with false tells the client no file was chosen. Back press, denied
        // permissions and the cancel button all lead here.
        chromeClient.receivedFileValue(null, false);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.d("File Chooser activity result: " + resultCode);
        // Every result is first handed to PermissionUtils. Only the camera and document request
        // codes are turned into a file result here.
        PermissionUtils.Companion.onActivityResult(this, requestCode, resultCode, intent);
        if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE
                || requestCode == DOCUMENT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("File chooser got a file. : " + intent);
                // The whole result intent is passed on, so the client reads whatever URIs it
                // holds, which may be several because the document picker allows multiple
                // selection.
                chromeClient.receivedFileValue(intent, true);
            } else {
                LogUtils.d("File chooser failed to get a file. Result code: " + resultCode);
                chromeClient.receivedFileValue(null, false);
            }
            // Finishing happens for both success and failure, so the activity never stays open
            // after the camera or picker returns.
            finish();
        }
    }

    private void onCameraSelected() {
        PermissionUtils.Companion.requestPermission(this, requestCameraPermissionParam);
    }

    private void toCameraApp() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing is launched and no result is reported.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            LogUtils.d("Found an activity for taking photo. Try to get image.");
            File photoFile = null;
            Uri photoURI = null;
            // Only on API 29 exactly does the client create a URI directly. Every other level
            // creates a file and derives a URI from it below.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
                photoURI = chromeClient.createImageUri();
            } else {
                try {
                    photoFile = chromeClient.createImageFile();
                    LogUtils.d("photoFile: " + photoFile.getAbsolutePath());
                } catch (IOException e) {
                    LogUtils.e("Error while creating image file. Exception: ", e);
                }
            }
            if (photoFile != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this,
                            getPackageName() + ".miHoYo.sdk.webview.fileprovider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
            }

            // If neither the URI nor the file could be created, the camera is not started.
            if (photoURI != null) {
                // The client keeps this URI because, with EXTRA_OUTPUT set, the camera writes the
                // image to that location.
                chromeClient.setCameraPhotoUri(photoURI);
                // Grants the camera app access to the URI it is given.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    private void onDocumentSelected() {
        // From API 33 the storage permission is never granted; the document picker needs none.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            toDocument();
            return;
        }
        PermissionUtils.Companion.requestPermission(this, requestPhotosPermissionParam);
    }

    private void toDocument() {
        Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker defaults to any type; a MIME filter is added only when the page supplies one.
        documentIntent.setType("*/*");
        WebChromeClient.FileChooserParams fileChooserParams = chromeClient.getFileChooserParams();
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length >= 1) {
            if (!fileChooserParams.getAcceptTypes()[0].equals("")) {
                documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
            }
        }
        documentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(documentIntent, DOCUMENT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the window regains focus, since the bars can
        // come back while focus is elsewhere.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                // Do not let system steal touches for showing the navigation bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Keep the app content behind the bars even if user swipes them up
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outSave) {
        super.onSaveInstanceState(outSave);
        // Nothing is saved when there is no binder. That case only arises on the early-finish path
        // in onCreate.
        if (binder == null) {
            return;
        }
        outSave.putBinder("chromeClient", binder);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the binder after recreation. onCreate already tries the same bundle when the
        // intent extras hold no client.
        IBinder iBinder = savedInstanceState.getBinder("chromeClient");
        if (iBinder instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) iBinder;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a cancel. super is not called, so finish comes from cancelFileChosen
        // after the client has been told.
        cancelFileChosen();
    }
}
