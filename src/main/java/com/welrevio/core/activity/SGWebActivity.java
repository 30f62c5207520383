/*
 * Hosts a WebView that loads the "url" intent extra, with a close button above it and gamepad or
 * D-pad control. Key events go first to GamepadController, then to handleWebFocusNavigation, which
 * moves focus between the button and the page, and then to default dispatch. scrollWebView is the
 * scroll handler given to the controller. Long-pressing an image offers to save it: blob URLs are
 * read by injected page JavaScript and returned as a data URL through the "SGWebActivity"
 * JavaScript interface, other URLs are downloaded with SGHttp, and both paths end in
 * getBytesFromNetwork, which decodes the image and writes a JPEG to MediaStore. Page file-chooser
 * requests are bridged to startActivityForResult through uploadMessage.
 */
package com.welrevio.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.welrevio.core.R;
import com.welrevio.core.kit.GamepadController;
import com.welrevio.core.tools.SGHttp;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;

import java.io.FileOutputStream;
import java.io.IOException;

public class SGWebActivity extends Activity
{
  private final static String TAG = "SGWebActivity";

  /** webView, 显示内容 */
  private WebView webView;

  /** 关闭按钮 */
  private Button closeButton;

  /** 当前选择器回调值 */
  private ValueCallback<Uri[]> uploadMessage;

  /** 选择器Code */
  private final int File_Chooser_Code = 1234;

  /** 手柄控制器 */
  private final GamepadController gamepad = new GamepadController(this::getCurrentFocus, () -> this.closeButton, this::onBackPressed)
      .setBackBehavior(GamepadController.BackBehavior.BACK);

  /** 在关闭按钮与网页之间切换手柄焦点 */
  private boolean handleWebFocusNavigation(final KeyEvent event)
  {
    final int keyCode = event.getKeyCode();
    if (!isNavigationKey(keyCode)) {
      return false;
    }

    final View focused = this.getCurrentFocus();
    // While the close button has focus, every navigation key event, both down and up, is consumed.
    // Only ACTION_DOWN moves focus to the page, and requestFocusFromTouch is the fallback when
    // requestFocus refuses.
    if (focused == this.closeButton) {
      if (event.getAction() == KeyEvent.ACTION_DOWN && this.webView != null) {
        if (!this.webView.requestFocus()) {
          this.webView.requestFocusFromTouch();
        }
      }
      return true;
    }

    // Up leaves the page only when it is already at the top. In any other position the key falls
    // through to default dispatch, so the page handles it.
    if (focused == this.webView && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && this.isWebViewAtTop()) {
      if (!this.closeButton.requestFocus()) {
        this.closeButton.requestFocusFromTouch();
      }
      return true;
    }

    return false;
  }

  /** 判断是否是导航键 */
  private static boolean isNavigationKey(final int keyCode)
  {
    return keyCode == KeyEvent.KEYCODE_DPAD_UP
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
  }

  /** 判断网页是否在顶部 */
  private boolean isWebViewAtTop()
  {
    // The page counts as at the top if it cannot scroll further up (direction -1) or its vertical
    // scroll offset is 0 or less.
    return !this.webView.canScrollVertically(-1) || this.webView.getScrollY() <= 0;
  }

  /** 通知相册有新图片 */
  private void notifyGalleryOfNewImage(final Uri imageUri)
  {
    // Before Android Q a media-scanner broadcast announces the file. From Q on, the new MediaStore
    // URI is announced through the content resolver.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
    } else {
      this.getContentResolver().notifyChange(imageUri, null);
    }
  }

  /** 保存图片到相册, 仅支持 Android Q 及以上 */
  private Uri saveImageToExternalStorage(final Bitmap image, final String name)
  {
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    // Below Q nothing is inserted and null is returned, which getBytesFromNetwork reports as a
    // save failure. On Q and later the bitmap is written as a JPEG at quality 100 into the primary
    // external volume.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      final ContentResolver resolver = this.getContentResolver();
      final Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
      try {
        // Try-with-resources automatically closes stream
        try (FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(imageUri)) {
          image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        return imageUri;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /** 保存图片 */
  private void savePhoto(final String url)
  {
    // blob only support js
    if (url.startsWith("blob")) {
      // Native code cannot fetch a blob URL, so the request runs in the page. It reads the blob
      // into a data URL with FileReader and passes it to getBase64FromBlobData. A non-200 status
      // or a network error sends the status text to getErrorFromLoad instead.
      final String js = "javascript: " +
          "var xhr = new XMLHttpRequest();" +
          "xhr.open('GET', '" + url + "', true);" +
          "xhr.responseType = 'blob';" +
          "xhr.onload = function(e) {" +
          "    if (xhr.status == 200) {" +
          "        var blobFile = this.response;" +
          "        var reader = new FileReader();" +
          "        reader.readAsDataURL(blobFile);" +
          "        reader.onloadend = function() {" +
          "            base64data = reader.result;" +
          "            SGWebActivity.getBase64FromBlobData(base64data);" +
          "        }" +
          "    } else {" +
          "        SGWebActivity.getErrorFromLoad(xhr.status.toString());" +
          "    }" +
          "};" +
          "xhr.onerror = function (e) {" +
          "    SGWebActivity.getErrorFromLoad(xhr.status.toString());" +
          "};" +
          "xhr.send();";
      this.webView.evaluateJavascript(js, null);
    } else {
      //网路链接处理
      SGHttp.download_promise(url).whenComplete((rs, e) -> {
        // A failed download is reported the same way as a failed blob load, and a successful one
        // passes its bytes into the shared decode-and-save path.
        if (e != null) {
          this.getErrorFromLoad(e.toString());
          return;
        }

        this.getBytesFromNetwork(rs);
      });
    }
  }

  /** 手柄滚动网页 */
  private boolean scrollWebView(final int direction)
  {
    if (this.webView == null) {
      return false;
    }

    // One gamepad step scrolls the distance returned by SGTools.getDP(this, 72) in the chosen
    // direction.
    final int step = SGTools.getDP(this, 72);
    switch (direction) {
      case View.FOCUS_UP:
        // Up at the top moves focus to the close button instead of scrolling. All four directions
        // report the event as handled, and any other direction returns false.
        if (this.isWebViewAtTop()) {
          if (!this.closeButton.requestFocus()) {
            this.closeButton.requestFocusFromTouch();
          }
        } else {
          this.webView.scrollBy(0, -step);
        }
        return true;
      case View.FOCUS_DOWN:
        this.webView.scrollBy(0, step);
        return true;
      case View.FOCUS_LEFT:
        this.webView.scrollBy(-step, 0);
        return true;
      case View.FOCUS_RIGHT:
        this.webView.scrollBy(step, 0);
        return true;
      default:
        return false;
    }
  }

  /** 游戏手柄事件 */
  @Override
  public boolean dispatchGenericMotionEvent(final MotionEvent event)
  {
    if (this.gamepad.dispatchGenericMotionEvent(event)) {
      return true;
    }

    return super.dispatchGenericMotionEvent(event);
  }

  /** 游戏手柄事件 */
  @Override
  public boolean dispatchKeyEvent(final KeyEvent event)
  {
    // The order matters: the gamepad controller gets first claim, then the close-button and page
    // focus switching, and only unclaimed events reach default dispatch.
    if (this.gamepad.dispatchKeyEvent(event)) {
      return true;
    }

    if (this.handleWebFocusNavigation(event)) {
      return true;
    }

    return super.dispatchKeyEvent(event);
  }

  /** 获取网络图片Bytes */
  @JavascriptInterface
  public void getBase64FromBlobData(final String base64data)
  {
    // Everything up to and including the first comma, the data URL header, is dropped before
    // decoding. If there is no comma, indexOf gives -1, so the substring starts at 0 and the whole
    // string is decoded.
    byte[] bytes = Base64.decode(base64data.substring(base64data.indexOf(',') + 1), Base64.DEFAULT);
    this.getBytesFromNetwork(bytes);
  }

  /** 获取网络图片Bytes */
  public void getBytesFromNetwork(final byte[] bytes)
  {
    // decodeByteArray returns null for bytes it cannot decode, and that case ends as a save
    // failure without writing anything.
    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    if (bitmap == null) {
      this.getErrorFromLoad("bitmap == null");
      return;
    }

    //使用时间戳作为图片的名称
    final Uri imageUri = this.saveImageToExternalStorage(bitmap, System.currentTimeMillis() + "");
    if (imageUri == null) {
      this.getErrorFromLoad("imageUri == null");
      return;
    }

    Toast.makeText(SGWebActivity.this, "save success", Toast.LENGTH_SHORT).show();
    this.notifyGalleryOfNewImage(imageUri);
  }

  /** 保存图片出错 */
  @JavascriptInterface
  public void getErrorFromLoad(final String err)
  {
    SGLog.error(TAG, "getErrorFromLoad err:" + err);
    Toast.makeText(SGWebActivity.this, "save fail", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    SGLog.info(TAG, "onActivityResult");
    // Only results for File_Chooser_Code with a pending callback are handled. Cancelling or
    // returning no data delivers null, and clearing the callback keeps the next chooser request
    // from cancelling it again.
    if (requestCode == this.File_Chooser_Code && this.uploadMessage != null) {
      Uri result = null;
      if (data != null && resultCode == RESULT_OK) {
        result = data.getData();
      }
      this.uploadMessage.onReceiveValue(result != null ? new Uri[]{result} : null);
      this.uploadMessage = null;
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back first steps through the page history, and leaves the activity only when there is no
    // history left.
    if (this.webView != null && this.webView.canGoBack()) {
      this.webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_sgweb);

    //关闭按钮
    this.closeButton = this.findViewById(R.id.btn_close);
    // The close button finishes the activity straight away, without going through page history.
    this.closeButton.setOnClickListener(v -> finish());
    this.closeButton.setFocusable(true);
    this.closeButton.setFocusableInTouchMode(false);

    final Bundle params = this.getIntent().getExtras();
    // Without extras the method returns before the WebView is set up, leaving webView null. The
    // null checks in scrollWebView, onBackPressed and onDestroy cover this case.
    if (params == null) {
      return;
    }
    final String url = params.getString("url");

    //webView
    this.webView = this.findViewById(R.id.webview);
    this.webView.setFocusable(true);
    this.webView.setFocusableInTouchMode(true);
    // Down, left and right from the close button all lead to the WebView, so any direction except
    // up reaches the page.
    this.closeButton.setNextFocusDownId(R.id.webview);
    this.closeButton.setNextFocusLeftId(R.id.webview);
    this.closeButton.setNextFocusRightId(R.id.webview);
    // The WebView and its scroll handler are handed to the controller before focusDefault is
    // called, so the controller already knows the content when it sets the default focus.
    this.gamepad.setContent(this.webView, this::scrollWebView);
    this.gamepad.focusDefault();

    this.webView.getSettings().setJavaScriptEnabled(true);
    //添加js
    this.webView.addJavascriptInterface(this, "SGWebActivity");

    //web chrome
    this.webView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public boolean onShowFileChooser(final WebView view, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams)
      {
        SGLog.info(TAG, "onShowFileChooser");
        if (SGWebActivity.this.uploadMessage != null) {
          // Callback was already set and is still waiting.
          // Cancel it so it can be used again.
          SGWebActivity.this.uploadMessage.onReceiveValue(null);
        }
        SGWebActivity.this.uploadMessage = filePathCallback;

        // Set up the intent to get an existing image
        final Intent intent = fileChooserParams.createIntent();

        // Launch intent
        try {
          SGWebActivity.this.startActivityForResult(intent, SGWebActivity.this.File_Chooser_Code);
        } catch (ActivityNotFoundException e) {
          // If no activity can pick a file, the callback is dropped and false is returned, so the
          // WebView keeps ownership of it.
          SGWebActivity.this.uploadMessage = null;
          Toast.makeText(SGWebActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
          return false;
        }
        return true;
      }
    });

    //webview client
    this.webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url)
      {
        view.loadUrl(url);
        return false;
      }
    });

    this.webView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(final View v)
      {
        final WebView.HitTestResult hitTestResult = SGWebActivity.this.webView.getHitTestResult();
        // If the result is an image we need to get the url
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(SGWebActivity.this);
          builder.setItems(new String[]{"save picture"}, (final DialogInterface dialog1, final int which) -> {
            // Get the image URL
            final String url = hitTestResult.getExtra();
            SGWebActivity.this.savePhoto(url);
          }).show();
          return true;
        }
        return false;
      }
    });

    this.webView.loadUrl(url);
  }

  @Override
  protected void onDestroy()
  {
    // The null check is needed because onCreate can return before webView is assigned.
    if (this.webView != null) {
      // If you've been using the webView it's likely it has memory links with the activity
      // which means they will not be freed.
      // So make sure to clear everything out!
      this.webView.stopLoading();
      this.webView.destroy();
      this.webView = null;
    }

    super.onDestroy();
  }
}
