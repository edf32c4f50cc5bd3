/*
 * Shows a chooser view that lets a web page's file input be filled from the camera or from the
 * document picker, and hands the outcome back to a WebViewChromeClient. The client arrives inside
 * an ObjectWrapperForBinder in the intent extras, or in the saved state, under
 * WebViewConst.CHROME_CLIENT. A camera or photos tap first checks the runtime permission, then
 * starts the camera app or the document picker for a result. After a permanent denial it offers
 * the app settings. The result, or a cancel, goes back through chromeClient.receivedFileValue, and
 * then the activity finishes. The binder is saved and restored across state changes so the client
 * survives recreation.
 */
package com.landaRen.sdk.webview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.view.FileChooserView;
import com.landaRen.sdk.view.TwoButtonDialog;

import java.io.File;
import java.io.IOException;

public class WebViewFileChooserActivity extends Activity {

    enum FileUploadWay {
        CAMERA,
        PHOTOS
    }

    /**
     * Request codes passed to startActivityForResult. Only the camera and document codes are
     * reported to the client in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 100;
    private static final int CAMERA_ACTIVITY_REQUEST_CODE = 101;
    private static final int DOCUMENT_ACTIVITY_REQUEST_CODE = 102;

    /**
     * The binder is kept as well as the client so it can be put back into outState.
     */
    private ObjectWrapperForBinder binder;
    private WebViewChromeClient chromeClient;

    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 200;
    private static final int CAMERA_REQUEST_CODE = 201;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // binder from the intent first, then from the saved state
        final IBinder pointer  = extras.getBinder(WebViewConst.CHROME_CLIENT);
        if (pointer instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) pointer;
        }
        if (binder == null) {
            IBinder saved = savedInstanceState.getBinder(WebViewConst.CHROME_CLIENT);
            if (saved instanceof ObjectWrapperForBinder) {
                binder = (ObjectWrapperForBinder) saved;
            }
        }
        // Without a client no result can be delivered, so the activity closes at once.
        if (binder == null) {
            finish();
            return;
        }
        chromeClient = (WebViewChromeClient) binder.getData();
        FileChooserView contentView = new FileChooserView(this);
        contentView.setFileChooserClickListener(new FileChooserView.FileChooserClickListener() {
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

        // From API 28 the window is laid out into the display cutout on the short edges, matching
        // the full-screen flags set by hideSystemUI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        setContentView(contentView);
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty arrays: nothing was chosen.
        if (grantResults.length == 0) {
            cancelFileChosen();
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toDocument();
            } else {
                // After a denial this returns false when the system will no longer show the
                // prompt, so the user is sent toward settings. Otherwise the denial just cancels.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestSetting(FileUploadWay.PHOTOS);
                } else {
                    cancelFileChosen();
                }
            }
        } else if(requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toCameraApp();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    requestSetting(FileUploadWay.CAMERA);
                } else {
                    cancelFileChosen();
                }
            }
        }
    }

    /**
     * Each cancel path funnels here: the client gets a null intent with false, and the activity
     * closes.
     */
    private void cancelFileChosen() {
        chromeClient.receivedFileValue(null, false);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.d("File Chooser activity result: " + resultCode);
        // Only the camera and document requests report to the client. Any other code skips
        // reporting, but the activity still finishes below.
        if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE || requestCode == DOCUMENT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("File chooser got a file. : " + intent);
                chromeClient.receivedFileValue(intent, true);
            } else{
                LogUtils.d("File chooser failed to get a file. Result code: " + resultCode);
                chromeClient.receivedFileValue(null, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
        finish();
    }

    private void startFileChooserActivity() {
        // Builds a system chooser whose main option is the document picker, with the camera
        // offered as an extra initial intent when a file for the photo could be created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            LogUtils.d("Found an activity for taking photo. Try to get image.");
            File photoFile = null;
            try {
                photoFile = chromeClient.createImageFile();
                LogUtils.d("photoFile: " + photoFile.getAbsolutePath());
                takePictureIntent.putExtra("PhotoPath", chromeClient.getCameraPhotoPath());
            } catch (IOException ex) {
                LogUtils.e("Error while creating image file. Exception: ", ex);
            }
            if (photoFile != null) {
                chromeClient.setCameraPhotoPath("file:" + photoFile.getAbsolutePath());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // Dropping the camera intent leaves intentArray empty, so only the document picker
                // is offered.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

        WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();
        contentSelectionIntent.setType("*/*");
        if (params != null && params.getAcceptTypes() != null && params.getAcceptTypes().length >= 1 && !params.getAcceptTypes()[0].equals("")) {
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, params.getAcceptTypes());
        }
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[] { takePictureIntent };
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE,"Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    private void onCameraSelected() {
        // Runtime permissions exist only from API 23. Below that, the permission is granted at
        // install and the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
        } else {
            toCameraApp();
        }
    }

    private void toCameraApp() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            LogUtils.d("Found an activity for taking photo. Try to get image.");
            File photoFile = null;
            Uri photoUri = null;
            // On API 29 exactly, the client supplies a URI directly. Other versions create a file
            // and derive a URI from it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                photoUri = chromeClient.createImageUri();
            } else {
                try {
                    photoFile = chromeClient.createImageFile();
                    LogUtils.d("photoFile: " + photoFile.getAbsolutePath());
                } catch (IOException ex) {
                    LogUtils.e("Error while creating image file. Exception: ", ex);
                }
            }
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".miHoYo.sdk.webview.fileprovider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
            }
            if (photoUri != null) {
                // The camera writes the photo to this URI, given as EXTRA_OUTPUT. The client keeps
                // the same URI, and the read grant lets the camera app open it.
                chromeClient.setCameraPhotoUri(photoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, CAMERA_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    private void onDocumentSelected() {
        // Opening documents is gated on WRITE_EXTERNAL_STORAGE, checked the same way as the camera
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            toDocument();
        }
    }

    private void toDocument() {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

        contentSelectionIntent.setType("*/*");
        WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();
        if (params != null && params.getAcceptTypes() != null && params.getAcceptTypes().length >= 1 && !params.getAcceptTypes()[0].equals("")) {
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, params.getAcceptTypes());
        }
        // The picker may return several documents. The whole result intent is passed to the client
        // unchanged.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(contentSelectionIntent, DOCUMENT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The dialog either cancels or opens this app's details page in system settings. Both buttons
     * report a cancel, so the page does not wait while the user changes the permission.
     */
    private void requestSetting(final FileUploadWay way) {
        String title = "";
        String message = "";
        if (way == FileUploadWay.CAMERA) {
            title = getString(R.string.mihoyo_sdk_file_upload_setting_camera_title);
            message = getString(R.string.mihoyo_sdk_file_upload_setting_camera_tip);
        } else if (way == FileUploadWay.PHOTOS) {
            title = getString(R.string.mihoyo_sdk_file_upload_setting_photos_title);
            message = getString(R.string.mihoyo_sdk_file_upload_setting_photos_tip);
        }

        TwoButtonDialog dialog = new TwoButtonDialog(
            this,
            new TwoButtonDialog.OnClickListener() {
                @Override
                public void onLeftButtonClick() {
                    cancelFileChosen();
                }

                @Override
                public void onRightButtonClick() {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(settingsIntent);
                    cancelFileChosen();
                }
            },
            title,
            message,
            getString(R.string.mihoyo_sdk_file_upload_setting_cancel),
            getString(R.string.mihoyo_sdk_file_upload_setting_confirm)
        );
        // Outside touches cannot dismiss the dialog. Back still cancels it, and the cancel
        // listener then reports the cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelFileChosen();
            }
        });
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs or the permission prompt. The flags are set again so the
        // system bars hide again.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binder == null) { return; }
        // The literal equals WebViewConst.CHROME_CLIENT, the key read back in onCreate and
        // onRestoreInstanceState.
        outState.putBinder("chromeClient", binder);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same binder that onSaveInstanceState stored, in case onCreate found none in
        // the intent.
        IBinder saved = savedInstanceState.getBinder(WebViewConst.CHROME_CLIENT);
        if (saved instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) saved;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel instead of only closing, so the client is not left without a
        // result.
        cancelFileChosen();
    }
}
