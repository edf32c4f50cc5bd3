/*
 * Connects WebView's chrome events to the host activity. A file chooser request stores the pending
 * callback and params, then starts WebViewFileChooserActivity with this client wrapped in the
 * intent extras. receivedFileValue later turns a result Intent, or the stored camera path or Uri,
 * into URIs, delivers them and clears the pending state. onShowCustomView and onHideCustomView
 * swap a page's full-screen video in and out, tracked by videoView. Progress and window events go
 * to optional callbacks, and window events fall back to the default behaviour when no callback is
 * set.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Sends file chooser requests to WebViewFileChooserActivity and hands the chosen URIs back to
 * WebView. Progress and window events go to optional callbacks. A page's full-screen video is shown
 * in place of the page.
 */
public class WebViewChromeClient extends WebChromeClient {

	/**
	 * Set from outside and read by receivedFileValue only for a take-picture result that carries
	 * no URIs. It is checked before cameraPhotoUri.
	 */
	private String cameraPhotoPath;
	private Activity context;
	/**
	 * The WebView callback that is still waiting for an answer. It is non-null only between
	 * onShowFileChooser and receivedFileValue, and a newer request cancels it.
	 */
	private ValueCallback<Uri[]> callback;

	/**
	 * Kept so that getFileChooserParams can hand the page's chooser options to whoever reads them
	 * during the pending request.
	 */
	private FileChooserParams params;
	private ProgressCallback progressCallback;

	private WindowCallback windowCallback;
	private Uri cameraPhotoUri;

	/**
	 * Made INVISIBLE while a video is full screen and VISIBLE again afterwards. activityVideoView
	 * goes VISIBLE and GONE the opposite way.
	 */
	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	/**
	 * Used only when isFrame is true, and only if it is a ViewGroup.
	 */
	private View decorView;
	private boolean isFrame;
	/**
	 * A non-null value means a full-screen video is showing. isVideoFullscreen reads this, and
	 * onHideCustomView clears it.
	 */
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public WebViewChromeClient(Activity activity, View activityNonVideoView, ViewGroup activityVideoView,
							   VideoEnabledWebView videoEnabledWebView) {
		this.context = activity;
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
	}

	public void setDecorView(View decorView) {
		this.decorView = decorView;
	}

	/** A framed web view (part of the screen) shows full-screen video over the whole decor view. */
	public void setFrame(boolean isFrame) {
		this.isFrame = isFrame;
	}

	public boolean isVideoFullscreen() {
		return videoView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second custom view while one is already shown is refused at once by reporting it
		// hidden, so the first video stays in place.
		if (videoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		// A framed web view puts the video over the whole decor view. In every other case,
		// including a decor view that is not a ViewGroup, the video goes into activityVideoView.
		ViewGroup parent = isFrame && decorView instanceof ViewGroup ? (ViewGroup) decorView : activityVideoView;
		parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// Returns when no video is showing, so a repeated hide does nothing.
		if (videoView == null) {
			return;
		}
		((ViewGroup) videoView.getParent()).removeView(videoView);
		activityVideoView.setVisibility(View.GONE);
		activityNonVideoView.setVisibility(View.VISIBLE);
		// WebView is told the view is gone. The fields are then cleared so that a later
		// onShowCustomView is accepted.
		videoViewCallback.onCustomViewHidden();
		videoView = null;
		videoViewCallback = null;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		LogUtils.i("WebViewChromeClient onShowFileChooser.");

		// Each WebView callback must be answered once. Passing null cancels the older request, so
		// that page is not left waiting.
		if (this.callback != null) {
			LogUtils.w("Trying to show another file chooser before previous one finished. Discard previous upload!");
			callback.onReceiveValue(null);
		}
		callback = filePathCallback;
		this.params = fileChooserParams;
		LogUtils.i("Start file chooser context.");
		Bundle bundle = new Bundle();
		// The chooser activity reaches this client through the binder stored under the
		// "chromeClient" extra.
		bundle.putBinder("chromeClient", new ObjectWrapperForBinder(this));
		Intent intent = new Intent(context, WebViewFileChooserActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);

		// Returning true tells WebView the request is handled here and the callback will be
		// answered later.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (this.progressCallback != null) {
			this.progressCallback.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Builds the URI array for the pending callback. A null array tells WebView the choice was
	 * cancelled, and this happens when nothing usable was found.
	 */
	public void receivedFileValue(Intent data,boolean isFromTakePicture) {

        Uri[] uris = null;
        if (data != null) {
            // A single pick arrives as the data string and a multi-pick as ClipData. When both are
            // present, the data string wins and ClipData is ignored.
            String dataString = data.getDataString();
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            if (dataString != null) {
                uriArrayList.add(Uri.parse(dataString));
            }
            else if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    ClipData.Item item = data.getClipData().getItemAt(i);
                    Uri uri = item.getUri();
                    if (uri != null) {
                        uriArrayList.add(uri);
                    }
                }
            }

            // When the intent held no URIs, a camera result falls back to cameraPhotoPath (if
            // non-empty), then cameraPhotoUri. A non-camera result leaves uris null.
            if(uriArrayList.isEmpty()) {
                if (isFromTakePicture && !TextUtils.isEmpty(cameraPhotoPath)) {
					if (data.getClipData()!= null)
						uriToFilename(data.getClipData().getItemAt(0).getUri());
                    uris = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
                else if (isFromTakePicture && cameraPhotoUri != null) {
					if (data.getClipData()!= null)
						uriToFilename(data.getClipData().getItemAt(0).getUri());
                    uris = new Uri[]{cameraPhotoUri};
                }
            }
            else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    for (int i = 0; i < uriArrayList.size(); i++) {
                        Uri uri = uriArrayList.get(i);
                        // URIs containing this fileprovider marker are passed on unchanged.
                        if (uri != null && uri.toString().contains(".miHoYo.sdk.webview.fileprovider")) {
                            uriList.add(uri);
                        }
                        else {
                            String path = uriToFilename(uri);

                            if (path != null) {
                                uriList.add(Uri.fromFile(new File(path)));
                            }
                            else {//other way
                                InputStream in = null;
                                try {
                                	in  = context.getContentResolver().openInputStream(uri);
                                    // Named after the URI's display name, so the copy keeps a
                                    // recognisable name.
                                    File tempFile = createTempFile(uri);
                                    copyInputStreamToFile(in, tempFile);
                                    Uri fileUri = Uri.fromFile(tempFile);
                                    if (fileUri != null) {
                                        uriList.add(fileUri);
                                    }
                                }
                                catch (IOException exception) {
                                    LogUtils.e("Can not get correct path on disk storage.", exception);
                                }
                                finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        }
                                        catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                            }
                        }
                    }
                    // This array can be shorter than the selection when some copies failed. For
                    // example, three picks with one failed copy give two URIs.
                    uris = uriList.toArray(new Uri[0]);
                }
                else {
                    // On Q and below, the picked URIs are handed to WebView exactly as returned.
                    uris = uriArrayList.toArray(new Uri[0]);
                }
            }
        }
        else {
            // A camera result with no intent at all uses the stored path, then the Uri. Here the
            // path is checked only for null, not for emptiness as in the branch above.
            if (isFromTakePicture && cameraPhotoPath != null) {
                uris = new Uri[]{Uri.parse(cameraPhotoPath)};
            }
            else if (isFromTakePicture && cameraPhotoUri != null) {
                uris = new Uri[]{cameraPhotoUri};
            }
        }

		if (callback != null) {
			callback.onReceiveValue(uris);
		}
		// Cleared even when no callback was pending, so the next onShowFileChooser has nothing
		// stale to cancel.
		callback = null;
		params = null;
	}



	private String uriToFilename(Uri uri) {
		// May return null. The caller then falls back to copying the content into a temp file.
		return ProviderPathConverter.getPath(context, uri);
	}



	public Uri createImageUri() {
		// Inserts an empty row into the external images collection when storage is mounted,
		// otherwise into the internal one. The provider fills in defaults, and insert may return
		// null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		}
		else {
			return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
		}
	}

	public File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "IMAGE_" + timeStamp + "_";
		// createTempFile adds a unique random part between the "IMAGE_<timestamp>_" prefix and
		// ".png". The file lives in the app's external Pictures directory, or in the default temp
		// directory when that directory is null.
		return File.createTempFile(imageFileName, ".png", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	/**
	 * The display name becomes the prefix ("upload" when it is missing or too short). A null
	 * suffix gives ".tmp", and a null directory puts the file in the default temp directory.
	 */
	File createTempFile(Uri uri) throws IOException {
		String filename = "";
		// try-with-resources closes the cursor. A null cursor or no row leaves filename empty,
		// which falls back to "upload".
		try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				filename = cursor.getString(cursor.getColumnIndex("_display_name"));
			}
		}
		// createTempFile needs a prefix of at least three characters.
		return File.createTempFile(filename == null || filename.length() < 3 ? "upload" : filename, null, null);
	}

	public void setCameraPhotoPath(String cameraPhotoPath) {
		this.cameraPhotoPath = cameraPhotoPath;
	}

	public void setCameraPhotoUri(Uri cameraPhotoUri) {
		this.cameraPhotoUri = cameraPhotoUri;
	}

	public String getCameraPhotoPath() {
		return this.cameraPhotoPath;
	}

	public FileChooserParams getFileChooserParams() {
		return this.params;
	}

	/**
	 * An error is thrown on as an IOException, so the caller drops the partial file. On success
	 * both streams are closed; on error only out is.
	 */
	private void copyInputStreamToFile(InputStream in, File file) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which stops the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		}
		catch (Exception e) {
			throw new IOException("Can not copy to " + file, e);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	/**
	 * Lets the host take over pop-up windows. The onCreateWindow result is returned straight to
	 * WebView as the answer to whether a new window was created.
	 */
	public interface WindowCallback {
		boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

		void onCloseWindow(WebView window);
	}

	public void setWindowCallback(WindowCallback windowCallback) {
		this.windowCallback = windowCallback;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// With no callback, WebChromeClient's default is used, which creates no new window.
		if (windowCallback != null) {
			return windowCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onCloseWindow(WebView window) {
		// When a callback is set, the default handling is skipped entirely.
		if (windowCallback != null) {
			windowCallback.onCloseWindow(window);
			return;
		}
		super.onCloseWindow(window);
	}
}
