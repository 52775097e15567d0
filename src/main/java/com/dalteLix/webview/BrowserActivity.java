/*
 * Hosts an HTML5 game in a full-screen WebView and connects its scripts to native SDKs and device
 * features. onCreate sets up the window, crash reporting and helpers, and registers named platform
 * functions with PlatformInterfaceManager. It then shows a splash and starts a background GET
 * whose completion runs init on the main thread through mHandler; init creates the WebView, loads
 * the game URL and exposes this activity to scripts as common_sdk. Scripts call either the
 * @JavascriptInterface methods directly or callPlatformFunc, which dispatches by key to the
 * registered functions. Asynchronous results go back by setting window globals through
 * EvaluateJavascript and then calling CallScriptFunc with the same name. uid, set on login, gates
 * sendStatistic, and the static mSplashDialog and mNotificationHelper are shared by lifecycle code
 * and script callbacks.
 */
package com.dalteLix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerCommentListener;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.gd.sdk.listener.GamedreamerInvitationRewardsListener;
import com.gd.sdk.listener.GamedreamerInviteLinkListener;
import com.gd.sdk.listener.GamedreamerLocalInfoListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberBindListener;
import com.gd.sdk.listener.GamedreamerPayResultAndFinishListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.share.GDShareFacebookContent;
import com.qdazzle.base_lib.CallbackInterface;
import com.qdazzle.base_lib.CallbackToGame;
import com.qdazzle.base_lib.DeviceInfoManager;
import com.qdazzle.base_lib.ImagePickerHelper;
import com.qdazzle.base_lib.NotchSupport;
import com.qdazzle.base_lib.NotchSupportCallback;
import com.qdazzle.base_lib.NotificationHelper;
import com.qdazzle.base_lib.PermissionActivityBaselib;
import com.qdazzle.base_lib.PermissionHelper;
import com.qdazzle.base_lib.QLog;
import com.qdazzle.base_lib.Unity3DHelper;
import com.qdazzle.base_lib.log.logcat.QdLogcatCrashHandler;
import com.qdazzleh5.GameInfo;
import com.qdazzleh5.LoggerUtil;
import com.qdazzleh5.NetHelper;
import com.qdazzleh5.PlatformInterface;
import com.qdazzleh5.PlatformInterfaceDelegation;
import com.qdazzleh5.PlatformInterfaceManager;
import com.qdazzleh5.ResUtil;
import com.qdazzleh5.SmallPackageConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Activity that owns the game WebView and every bridge into it; lifecycle callbacks further down
 * forward to GDSDK and IronSourceUtil after the base class call.
 */
public class BrowserActivity extends Activity {
    private static final int MAX_LENGTH = 14;
    public static final int MSG_INIT_UI = 1;
    public static final int MSG_OPEN_URL = 0;
    private static final int RC_EXT_STORAGE = 765;
    private static final String TAG = "BrowserActivity";
    /**
     * Static so that pushNotification and cancelAllNotification can reach it from script calls; it
     * is created in onCreate, so those calls rely on onCreate having run first.
     */
    public static NotificationHelper mNotificationHelper;
    /**
     * Static splash shown in onCreate before the WebView exists; the WebChromeClient drives its
     * progress bar and the CloseFlashScreen platform function hides it.
     */
    private static SplashDialog mSplashDialog;
    /**
     * Holds the listener built for the most recent RewardedVideo request; each request replaces
     * it.
     */
    private static IronSourceShowAVideoAdListener sListener;
    /**
     * Container from the activity_main layout that receives the WebView in init; it is null until
     * setContentView and findViewById run near the end of onCreate.
     */
    private ViewGroup mViewParent;
    /**
     * Null until init runs after the domain request finishes, which is why the keyboard listener,
     * RebootApp, the back key, ClearWebViewCache and onNewIntent all check it first.
     */
    private WebView mWebView;
    /**
     * Set from the SDK user on a successful login; sendStatistic drops every call while it is
     * still null.
     */
    private String uid;
    private ValueCallback<Uri> uploadFile;
    private Context mContext = null;
    private Activity mActivity = null;
    private boolean mNeedTestPage = false;
    private final int disable = 120;
    private final int enable = 255;
    /**
     * Visible window height recorded on the first layout pass and used as the baseline for every
     * later comparison; it is never changed after that first assignment.
     */
    private int mWindowHeight = 0;
    /**
     * True once an offset has been sent to the page, so that each open and each close is reported
     * once rather than on every layout pass.
     */
    private boolean keyboardOpen = false;
    /**
     * Selects which permission path resquestPermissionWays takes; onCreate sets it to true before
     * any platform function can run.
     */
    private boolean isOverSea = false;
    // Tells the page when the visible window height changes (soft keyboard shown or hidden).
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            BrowserActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // The first pass only stores the baseline. After that, any visible height that differs
            // from the baseline counts as the keyboard being open: with a baseline of 1920 and a
            // visible height of 1100, the page gets KeyboardListener(820). A return to exactly
            // 1920 sends KeyboardListener(0). Each script guards on window.KeyboardListener, so
            // pages that do not define it are unaffected.
            if (BrowserActivity.this.mWindowHeight == 0) {
                BrowserActivity.this.mWindowHeight = visibleHeight;
            } else if (BrowserActivity.this.mWindowHeight != visibleHeight) {
                int offset = BrowserActivity.this.mWindowHeight - visibleHeight;
                // Only the first change after a close is reported; a further change while open,
                // say from 1100 to 1000, sends nothing until the height returns to the baseline.
                if (!(BrowserActivity.this.mWebView == null || BrowserActivity.this.keyboardOpen)) {
                    BrowserActivity.this.mWebView.evaluateJavascript("window.KeyboardListener && window.KeyboardListener(" + offset + ");", null);
                }
                BrowserActivity.this.keyboardOpen = true;
            } else {
                if (!(BrowserActivity.this.mWebView == null || !BrowserActivity.this.keyboardOpen)) {
                    BrowserActivity.this.mWebView.evaluateJavascript("window.KeyboardListener && window.KeyboardListener(0);", null);
                }
                BrowserActivity.this.keyboardOpen = false;
            }
        }
    };
    boolean[] m_selected = new boolean[]{true, true, true, true, false, false, true};
    private final int mUrlStartNum = 0;
    private int mCurrentUrl = 0;
    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * run on the main thread. Only MSG_INIT_UI runs init here; the MSG_OPEN_URL message sent from
     * onPageFinished only reaches the base handler.
     */
    private Handler mTestHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INIT_UI) {
                BrowserActivity.this.init();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs init for any message it receives. InitDoMainName posts to it from the request thread so
     * that WebView creation happens on the main thread, whose looper this handler is bound to.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            BrowserActivity.this.init();
        }
    };

    public void setOverSea(boolean value) {
        this.isOverSea = value;
    }

    /**
     * The annotation lets EasyPermissions call this method again after onRequestPermissionsResult
     * reports a grant for RC_EXT_STORAGE, so LoggerUtil is initialised on that second call.
     */
    @AfterPermissionGranted(RC_EXT_STORAGE)
    private void initLogback() {
        Log.d("logback", "initLogback: start");
        String[] perms = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Both storage permissions must be held before LoggerUtil.init runs; without them, a
        // rationale dialog built from string resources is shown and the method returns with the
        // logger not yet initialised.
        if (EasyPermissions.hasPermissions(this, perms)) {
            LoggerUtil.init(getPackageName());
            LoggerUtil.getInstance().debug("{} works fine. {}", "logback", "congratulation!");
            return;
        }
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_EXT_STORAGE, perms).setRationale(ResUtil.getString(this, "camera_and_location_rationale")).setPositiveButtonText(ResUtil.getString(this, "rationale_ask_ok")).setNegativeButtonText(ResUtil.getString(this, "rationale_ask_cancel")).build());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverSea(true);
        this.mContext = this;
        this.mActivity = this;
        // requestFeature has to come before setContentView further down, or the window throws. The
        // fullscreen, keep-screen-on and immersive settings are applied here so the splash and the
        // page both start without a title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUI();
        // Added here and removed in onDestroy; it fires on every layout pass of the decor view,
        // which is how keyboard changes are detected.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
        Log.i("SendMsgToUnity", "Init CallbackToGame function");
        // The callback registered here only logs the game object name and function and answers an
        // empty string.
        CallbackToGame.init(new CallbackInterface() {
            public String callbackToGame(String gameObjectName, String strFunction) {
                Log.d(gameObjectName, strFunction);
                return "";
            }
        });
        Log.i("BrowserActivity", "Bugly initCrashReport, engine version：" + 1);
        Log.i("BrowserActivity", "Bugly initCrashReport, BuglyAppID ：" + "YOUR_BUGLY_APP_ID");
        Context context = getApplicationContext();
        // Crash reporting is set up from the application context with channel qdazzle, version 1
        // and this package name, before the other helpers are initialised.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("qdazzle");
        strategy.setAppVersion(Integer.toString(1));
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        // These helpers are initialised before any platform function is registered;
        // ImagePickerHelper and PermissionHelper are used by the camera, photo library and
        // permission paths below.
        Unity3DHelper.init(this);
        Unity3DHelper.setLanguage(Unity3DHelper.getLocalLanguage());
        SmallPackageConfig.InitSmallPackageConfig(this);
        QdLogcatCrashHandler.getInstance().init(this);
        initLogback();
        PermissionHelper.init(this);
        ImagePickerHelper.init(this);
        PlatformInterfaceDelegation.Init(this);
        // Platform functions are registered before the WebView exists, so every key a script sends
        // through callPlatformFunc is already known once the page can run. Each function takes two
        // strings and returns a string that callPlatformFunc hands straight back to the script;
        // results that arrive later go back through window globals and CallScriptFunc.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RebootApp", new PlatformInterface() {
            public String PlatformFunc(String args, String jsonArgs) {
                Log.i("BrowserActivity", "CallPlatformFunc RebootApp");
                // The reload touches the WebView, so it is posted to the UI thread; the caller
                // receives "true" at once, before the reload has happened.
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (BrowserActivity.this.mWebView != null) {
                            BrowserActivity.this.mWebView.reload();
                        }
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("OpenPhotoLibrary", new PlatformInterface() {
            public String PlatformFunc(String args, String jsonArgs) {
                Log.i("BrowserActivity", "CallPlatformFunc openPhotoLibrary");
                boolean hasAllPermission = true;
                // Below API 23 the check is skipped and the picker opens directly. On newer
                // versions a missing storage permission starts a request with code 4207, and the
                // call answers "false" without opening anything, because the && short-circuits;
                // the script has to call again after the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (BrowserActivity.this.mContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermission = false;
                    }
                    if (!hasAllPermission) {
                        BrowserActivity.this.resquestPermissionWays(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4207);
                    }
                }
                return String.valueOf(hasAllPermission && ImagePickerHelper.openPhotoLibrary());
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("OpenCamera", new PlatformInterface() {
            public String PlatformFunc(String args, String jsonArgs) {
                Log.i("BrowserActivity", "CallPlatformFunc openCamera");
                boolean hasAllPermission = true;
                // Collects only the missing permissions: camera alone, storage alone, or both when
                // neither is granted, and requests them under code 4206. As with the photo
                // library, any missing permission makes the call return "false" without opening
                // the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] strings = null;
                    if (BrowserActivity.this.mContext.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermission = false;
                        strings = new String[]{"android.permission.CAMERA"};
                    }
                    if (BrowserActivity.this.mContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermission = false;
                        if (strings != null) {
                            strings = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                        } else {
                            strings = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                        }
                    }
                    if (!hasAllPermission) {
                        BrowserActivity.this.resquestPermissionWays(strings, 4206);
                    }
                }
                return String.valueOf(hasAllPermission && ImagePickerHelper.openCamera());
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("ResizeJpegImage", new PlatformInterface() {
            public String PlatformFunc(String args, String jsonArgs) {
                Log.i("BrowserActivity", "CallPlatformFunc resizeJpegImage");
                try {
                    // Both paths in args are relative to the sdcard cache path, so
                    // src_jpeg_file_path "a.jpg" becomes cachePath/a.jpg. A value such as
                    // "../x.jpg" canonicalises outside that folder, and the call returns "false"
                    // before any file is read. width, height and quality must be present as
                    // integers, or the JSONException branch also answers "false".
                    JSONObject obj = new JSONObject(args);
                    String file_name_src = Unity3DHelper.getSdcardCachePath() + File.separator + obj.getString("src_jpeg_file_path");
                    String file_name_dst = Unity3DHelper.getSdcardCachePath() + File.separator + obj.getString("dest_jpeg_file_path");
                    Log.i("BrowserActivity", file_name_src + "   " + file_name_dst);
                    if (!BrowserActivity.isInsideFolder(Unity3DHelper.getSdcardCachePath(), file_name_src) || !BrowserActivity.isInsideFolder(Unity3DHelper.getSdcardCachePath(), file_name_dst)) {
                        return "false";
                    }
                    return String.valueOf(ImagePickerHelper.resizeJpegImage(file_name_src, file_name_dst, obj.getInt("width"), obj.getInt("height"), obj.getInt("quality")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CloseFlashScreen", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc CloseFlashScreen");
                // Relies on onCreate having created mSplashDialog, which holds for any call made
                // by the loaded page.
                BrowserActivity.mSplashDialog.hideSplash();
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetBrightness", new PlatformInterface() {
            public String PlatformFunc(final String jsonString, String key) {
                // The argument is parsed as a float and written to this window's screenBrightness
                // on the UI thread. Text that does not parse is swallowed silently, and the
                // function returns null immediately.
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            WindowManager.LayoutParams lp = BrowserActivity.this.getWindow().getAttributes();
                            lp.screenBrightness = Float.parseFloat(jsonString);
                            BrowserActivity.this.getWindow().setAttributes(lp);
                        } catch (Exception e) {
                        }
                    }
                });
                return null;
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetBrightness", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                // Brightness is read on the UI thread and handed to the page by setting
                // window.GetBrightness as a string and then calling the GetBrightness script
                // callback; the direct return value is null.
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String jsString = "window.GetBrightness = '" + BrowserActivity.this.getWindow().getAttributes().screenBrightness + "';";
                        PlatformInterfaceManager.Instance().EvaluateJavascript(jsString);
                        PlatformInterfaceManager.Instance().CallScriptFunc("GetBrightness");
                    }
                });
                return null;
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CustomerService", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc CustomerService");
                // Opens the SDK customer service screen and answers "true" without waiting for it
                // to close.
                GDSDK.gamedreamerCs(BrowserActivity.this.mContext).show();
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AppStore", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc AppStore");
                // The AppStore script callback runs only when the SDK reports that the review flow
                // has finished; the direct answer is always "true".
                GDSDK.gamedreamerAppReview(BrowserActivity.this.mActivity, new GamedreamerCommentListener() {
                    public void onFinish() {
                        Log.i("BrowserActivity", "onFinish: AppStore API调用流程結束");
                        PlatformInterfaceManager.Instance().CallScriptFunc("AppStore");
                    }
                });
                Log.i("BrowserActivity", "CallPlatformFunc AppStore Successful");
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckServer", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc CheckServer");
                try {
                    // The script's serverId is passed to the SDK under the key serverCode. The
                    // CheckServer script callback runs only from onCheckServer; on bad JSON
                    // nothing is sent, yet the function still answers "true".
                    String serverCode = new JSONObject(jsonString).getString("serverId");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("serverCode", serverCode);
                    GDSDK.gamedreamerCheckServer(BrowserActivity.this.mActivity, map, new GamedreamerCheckServerListener() {
                        public void onCheckServer(Server server) {
                            Log.i("BrowserActivity", "检验服务器正常，进入游戏，server = " + server);
                            PlatformInterfaceManager.Instance().CallScriptFunc("CheckServer");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetSessionStatus", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc GetSessionStatus");
                // Reads the static GameReceiver.sessionStatus and returns it as the text "true" or
                // "false".
                return Boolean.toString(GameReceiver.sessionStatus);
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CustomerVip", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc CustomerVip");
                // Only logout is forwarded to the page, through window.onSDKLogout when that
                // function exists; bind results are only logged, and closing the member center is
                // ignored.
                GDSDK.gamedreamerMemberCenter(BrowserActivity.this.mContext, new GamedreamerMemberBindListener() {
                    public void onLogout() {
                        PlatformInterfaceManager.Instance().EvaluateJavascript("window.onSDKLogout&& window.onSDKLogout();");
                    }

                    public void onBind(HashMap<String, Object> map) {
                        String action = String.valueOf(map.get("action"));
                        String bindType = String.valueOf(map.get("bindType"));
                        Log.i("BrowserActivity", "action = " + action);
                        Log.i("BrowserActivity", "bindType = " + bindType);
                    }

                    public void onClose() {
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("ShareFaceBook", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc ShareFaceBook");
                GDShareFacebookContent gdShareFacebookContent = new GDShareFacebookContent();
                gdShareFacebookContent.setLinkUrl("https://www.facebook.com/ExampleGameOfficial/");
                GDSDK.gamedreamerFacebookShare(BrowserActivity.this.mContext, gdShareFacebookContent, new GamedreamerFacebookShareListener() {
                    // The status is inverted relative to the SDK result: result 1 sets
                    // window.ShareFaceBook.status to '0', and any other result sets '1'. The
                    // object is recreated each time before the script callback runs, and a toast
                    // shows the outcome.
                    public void onFacebookShare(int result) {
                        if (result == 1) {
                            Log.i("BrowserActivity", "faceboook分享成功");
                            String jsString = String.format("window.ShareFaceBook.status = '%s';", "0");
                            PlatformInterfaceManager.Instance().EvaluateJavascript("window.ShareFaceBook={};" + jsString);
                            PlatformInterfaceManager.Instance().CallScriptFunc("ShareFaceBook");
                            Toast.makeText(BrowserActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String jsString2 = String.format("window.ShareFaceBook.status = '%s';", "1");
                        PlatformInterfaceManager.Instance().EvaluateJavascript("window.ShareFaceBook={};" + jsString2);
                        PlatformInterfaceManager.Instance().CallScriptFunc("ShareFaceBook");
                        Toast.makeText(BrowserActivity.this, "分享失敗", Toast.LENGTH_LONG).show();
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("ShareImageFaceBook", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc ShareImageFaceBook");
                // The shared image is the drawable named app_icon, looked up by name in this
                // package each time the function is called.
                int icon_int = BrowserActivity.this.getResources().getIdentifier("app_icon", "drawable", BrowserActivity.this.getPackageName());
                Bitmap icon_bitmap = BitmapFactory.decodeResource(BrowserActivity.this.getResources(), icon_int);
                GDSDK.gamedreamerFacebookShareImage(BrowserActivity.this.mContext, icon_bitmap, new GamedreamerFacebookShareListener() {
                    public void onFacebookShare(int result) {
                        if (result == 1) {
                            String jsString = String.format("window.ShareImageFaceBook.status = '%s';", "0");
                            PlatformInterfaceManager.Instance().EvaluateJavascript("window.ShareImageFaceBook={};" + jsString);
                            PlatformInterfaceManager.Instance().CallScriptFunc("ShareImageFaceBook");
                            Toast.makeText(BrowserActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RewardedVideo", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc RewardedVideo");
                // The listener is created and the video is shown on the UI thread; the listener
                // hands the SDK this activity through getActivity and is kept in the static
                // sListener. The caller gets "true" before the video appears.
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        BrowserActivity.sListener = new IronSourceShowAVideoAdListener() {
                            public void onFail(String errorMessage) {
                            }

                            public void onVideoOpened() {
                            }

                            public void onVideoClosed() {
                            }

                            public void onCapped(String placementName) {
                            }

                            public void onReward() {
                            }

                            public Activity getActivity() {
                                return BrowserActivity.this.mActivity;
                            }
                        };
                        IronSourceUtil.showAVideoAd(BrowserActivity.this.mActivity, BrowserActivity.sListener);
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("EventName", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc EventName");
                try {
                    // Every key except eventname is copied into the event parameters with its JSON
                    // value. For {"eventname":"level_up","level":5} the SDK receives event
                    // level_up with {level=5}. A missing eventname throws before the SDK is
                    // called, but the caller still receives "true".
                    JSONObject obj = new JSONObject(jsonString);
                    String eventName = obj.getString("eventname");
                    Log.i("BrowserActivity", "EventName = " + eventName);
                    Map<String, Object> eventParamsMap = new HashMap<>();
                    Iterator<String> iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String eventkey = iterator.next();
                        if (!eventkey.equals("eventname")) {
                            Object eventValue = obj.get(eventkey);
                            Log.i("BrowserActivity", "Ekey = " + eventkey + " ,Evalue = " + eventValue);
                            eventParamsMap.put(eventkey, eventValue);
                        }
                    }
                    GDSDK.gamedreamerEvent(BrowserActivity.this.mActivity, eventName, eventParamsMap);
                    Log.i("BrowserActivity", "CallPlatformFunc EventName Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("LocalizedCurrency", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc LocalizedCurrency");
                GDSDK.gamedreamerLocalInfo(BrowserActivity.this.mContext, new GamedreamerLocalInfoListener() {
                    // Builds a single script that resets window.LocalizedCurrency, sets status '0'
                    // and adds one entry per map key holding amount, currency and price as
                    // strings. That script runs before the LocalizedCurrency callback, so the
                    // callback sees the complete object.
                    public void onLocalInfo(HashMap<String, Object> map) {
                        Log.i("BrowserActivity", "LocalizedCurrency Successful!");
                        Log.i("BrowserActivity", "LocalizedCurrency params:" + map);
                        StringBuilder jsString = new StringBuilder("window.LocalizedCurrency={};");
                        jsString.append(String.format("window.LocalizedCurrency.status = '%s';", "0"));
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            String key = entry.getKey();
                            com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) entry.getValue();
                            String amount = obj.getString("amount");
                            String currency = obj.getString("currency");
                            String price = obj.getString("price");
                            Log.i("BrowserActivity", "LocalizedCurrency params = amount: " + amount + " currency:  " + currency + " price: " + price);
                            jsString.append(String.format("window.LocalizedCurrency['%s'] = {amount: '%s', currency: '%s', price: '%s'};", key, amount, currency, price));
                        }
                        PlatformInterfaceManager.Instance().EvaluateJavascript(jsString.toString());
                        PlatformInterfaceManager.Instance().CallScriptFunc("LocalizedCurrency");
                    }

                    // On failure the object is reset with status '1' only, so the page tells
                    // success from failure by status alone.
                    public void onFail(String message) {
                        Log.i("BrowserActivity", "LocalizedCurrency Failed!");
                        String jsString = String.format("window.LocalizedCurrency.status = '%s';", "1");
                        PlatformInterfaceManager.Instance().EvaluateJavascript("window.LocalizedCurrency={};" + jsString);
                        PlatformInterfaceManager.Instance().CallScriptFunc("LocalizedCurrency");
                    }
                });
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AppsFlyerShare", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc AppsFlyerShare");
                try {
                    // All three invite keys must be present; a missing one throws before anything
                    // is posted, and nothing reaches the page. The SDK call is posted to the UI
                    // thread, so the success log below only means the call was scheduled.
                    JSONObject obj = new JSONObject(jsonString);
                    final String inviteEventKey = obj.getString("inviteEventKey");
                    final String inviteEventValue = obj.getString("inviteEventValue");
                    final String inviteChannel = obj.getString("inviteChannel");
                    Log.i("BrowserActivity", "inviteEventKey = " + inviteEventKey + " ,inviteEventValue = " + inviteEventValue + " ,inviteChannel = " + inviteChannel);
                    BrowserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            GDSDK.gamedreamerInviteLink(BrowserActivity.this.mContext, inviteEventKey, inviteEventValue, inviteChannel, new GamedreamerInviteLinkListener() {
                                // Success reports status "0" with the link and message; failure
                                // reports "1" with an empty link and message. Both cases go
                                // through appsFlyerCallToGame.
                                public void onResult(boolean issuccess, String link, String error) {
                                    if (issuccess) {
                                        Log.i("BrowserActivity", "AppsFlyerShare callback Success!params: isSuccess = " + issuccess + " ,link = " + link + " , message = " + error);
                                        BrowserActivity.this.appsFlyerCallToGame("0", link, error);
                                        return;
                                    }
                                    Log.i("BrowserActivity", "AppsFlyerShare callback Failed!");
                                    BrowserActivity.this.appsFlyerCallToGame("1", "", "");
                                }
                            });
                        }
                    });
                    Log.i("BrowserActivity", "CallPlatformFunc AppsFlyerShare Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AppsFlyerReward", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                Log.i("BrowserActivity", "CallPlatformFunc AppsFlyerReward");
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Status "0" reports that the SDK answered true and "1" that it answered
                        // false; both are delivered through appsFlyerRewardCallToGame.
                        GDSDK.gamedreamerInvitationRewards(BrowserActivity.this.mContext, new GamedreamerInvitationRewardsListener() {
                            public void onRewardResult(boolean issuccess) {
                                if (issuccess) {
                                    Log.i("BrowserActivity", "AppsFlyerReward callback Success!params: isSuccess = " + issuccess);
                                    BrowserActivity.this.appsFlyerRewardCallToGame("0");
                                    return;
                                }
                                Log.i("BrowserActivity", "AppsFlyerReward callback Failed!");
                                BrowserActivity.this.appsFlyerRewardCallToGame("1");
                            }
                        });
                    }
                });
                return "true";
            }
        });
        mNotificationHelper = new NotificationHelper(this);
        // The cutout length reported by NotchSupport is stored in
        // PlatformInterfaceDelegation.sNotchLengthFloat, which is where that class reads it.
        NotchSupport.getInstance().notchsupport(this, getWindow(), new NotchSupportCallback() {
            public void cutoutLengthAndroidP(float cutoutLengthDp) {
                PlatformInterfaceDelegation.sNotchLengthFloat = cutoutLengthDp;
            }
        });
        // The splash appears before the layout and the WebView exist and stays until the page
        // calls CloseFlashScreen.
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Translucent format and the hardware acceleration flag are set from API 11 on; any
        // failure in the version check is ignored, leaving the window as it was.
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        // Layout and container are looked up by name through ResUtil; webView1 is the container
        // that init later fills.
        setContentView(ResUtil.getLayout(this, "activity_main"));
        this.mViewParent = findViewById(ResUtil.getId(this, "webView1"));
        // Starts the background request whose completion always leads to init through mHandler, so
        // the WebView is created only after that request ends, whether it succeeded or not.
        InitDoMainName();
        GDSDK.gamedreamerADInit(this);
        // If the SDK start reports onExit, the activity finishes; onSuccess only logs.
        GDSDK.gamedreamerStart(this, new GamedreamerStartListener() {
            public void onSuccess() {
                Log.d(BrowserActivity.TAG, "SDK初始化成功");
            }

            public void onExit() {
                Log.d(BrowserActivity.TAG, "SDK初始化失败，退出游戏");
                BrowserActivity.this.finish();
            }
        });
        IronSourceUtil.initIronSourceSDK(this.mActivity);
    }

    /**
     * Both paths are made canonical, which removes .. segments and resolves links, and the root
     * gets a trailing separator before the prefix test. With base /data/cache, /data/cache/a.jpg
     * counts as inside, while /data/cache2/a.jpg does not, because the prefix is /data/cache/. The
     * base folder itself is not inside, and any IOException gives false.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String root = new File(base + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Always opens the system share chooser with link as plain text first, then recreates
     * window.AppsFlyerShare with status, link and message, each inside single quotes, before
     * calling the AppsFlyerShare script callback. All of this runs on the UI thread.
     */
    private void appsFlyerCallToGame(final String satus, final String link, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.i("BrowserActivity", "AppsFlyerShare call to Game!params: satus = " + satus + " ,link = " + link + " , message = " + message);
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", link);
                shareIntent.setType("text/plain");
                Intent titleIntent = Intent.createChooser(shareIntent, null);
                BrowserActivity.this.startActivity(titleIntent);
                String jsStatus = String.format("window.AppsFlyerShare.status = '%s';", satus);
                String jsLink = String.format("window.AppsFlyerShare.link = '%s';", link);
                String jsMessage = String.format("window.AppsFlyerShare.message = '%s';", message);
                PlatformInterfaceManager.Instance().EvaluateJavascript("window.AppsFlyerShare={};" + jsStatus + jsLink + jsMessage);
                PlatformInterfaceManager.Instance().CallScriptFunc("AppsFlyerShare");
            }
        });
    }

    /**
     * Same pattern for rewards: window.AppsFlyerReward is recreated holding only status, and then
     * its script callback runs on the UI thread.
     */
    private void appsFlyerRewardCallToGame(final String satus) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.i("BrowserActivity", "AppsFlyerShare call to Game!params: satus = " + satus);
                String jsStatus = String.format("window.AppsFlyerReward.status = '%s';", satus);
                PlatformInterfaceManager.Instance().EvaluateJavascript("window.AppsFlyerReward={};" + jsStatus);
                PlatformInterfaceManager.Instance().CallScriptFunc("AppsFlyerReward");
            }
        });
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Whenever a visibility change arrives with the fullscreen bit cleared, the listener waits
        // one second and then applies the flag value 3846 to the decor view; an exception at that
        // point is only printed.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                BrowserActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    // Creates the WebView provider instance by reflection when none exists yet.
    public void HookWebView() {
        // Reads the platform WebViewFactory's static sProviderInstance by reflection and does
        // nothing if it is already set. Otherwise the provider class comes from getProviderClass
        // above API 22 or from getFactoryClass on API 22, and on older versions the method returns
        // early.
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            if (field.get(null) != null) {
                Log.d(TAG, "sProviderInstance isn't null");
                return;
            }
            Method getProviderClassMethod = null;
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.d(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The provider is built with a fresh WebViewDelegate and stored in sProviderInstance,
            // so the WebView created next in init uses this instance. Any reflection failure is
            // caught as a Throwable and only logged.
            Class providerClass = (Class) getProviderClassMethod.invoke(factoryClass);
            Class delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor providerConstructor = providerClass.getConstructor(delegateClass);
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor delegateConstructor = delegateClass.getDeclaredConstructor();
                delegateConstructor.setAccessible(true);
                Object providerInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                Log.d(TAG, "sProviderInstance:{}" + providerInstance);
                field.set("sProviderInstance", providerInstance);
            }
            Log.d(TAG, "Hook done!");
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Must run on the main thread after onCreate, since it adds a view to mViewParent; posting
     * through mHandler ensures both. The provider step comes first because it has to precede the
     * first WebView construction.
     */
    private void init() {
        HookWebView();
        Log.d(TAG, "call init");
        String gameUrl = GameInfo.GetGameUrl(this);
        // With game URL G, app id 10 and channel 3, the page loaded is
        // G/index.html?app_id=10&channelId=3.
        String mHomeUrl = gameUrl + "/index.html" + "?app_id=" + GameInfo.GetAppId(this) + "&channelId=" + GameInfo.GetChannelId(this);
        Log.d(TAG, "mHomeUrl = " + mHomeUrl);
        this.mWebView = new WebView(this);
        this.mWebView.setBackgroundColor(Color.BLACK);
        // Registering the WebView with PlatformInterfaceManager is what lets EvaluateJavascript
        // and CallScriptFunc, used by every platform function, reach this page.
        PlatformInterfaceManager.Instance().SetWebView(this.mWebView);
        // A value of -1 means there is no build time; any other value is set as window.BuildTime
        // after every page load.
        final int buildTime = GameInfo.GetBuildTime(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.mViewParent.addView(this.mWebView, lp);
        initProgressBar();
        this.mWebView.setWebViewClient(new WebViewClient() {
            // Every navigation the page starts is passed to an external VIEW intent, and returning
            // true keeps the WebView itself from loading it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(BrowserActivity.TAG, "WebView shouldOverrideUrlLoading: " + url);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                BrowserActivity.this.startActivity(intent);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BrowserActivity.this.mTestHandler.sendEmptyMessage(MSG_OPEN_URL);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    BrowserActivity.this.changGoForwardButton(view);
                }
                if (buildTime != -1) {
                    BrowserActivity.this.mWebView.evaluateJavascript(String.format("window.BuildTime=%d", buildTime), null);
                }
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Request URLs under the game URL are mapped to asset paths by replacing that
                // prefix with cache, so G/js/main.js becomes cache/js/main.js and is served from
                // the APK assets when SmallPackageConfig lists it. URLs containing
                // custom_image_head are read from the sdcard cache. Anything else, or an
                // IOException on either route, falls back to normal loading.
                String src = request.getUrl().toString();
                String assetPath = src.replace(gameUrl, "cache").trim();
                if (SmallPackageConfig.InSmallPackageConfig(assetPath)) {
                    try {
                        InputStream inputStream = BrowserActivity.this.getAssets().open(assetPath);
                        return new WebResourceResponse(SmallPackageConfig.GetMIMEType(assetPath), "UTF-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (src.contains("custom_image_head")) {
                    // Only the last path segment is kept and appended to the cache path, so a URL
                    // ending in /custom_image_head/p1.png is read from cachePath + "p1.png". The
                    // stream is buffered because guessContentTypeFromStream needs mark and reset
                    // to sniff the MIME type.
                    src = Unity3DHelper.getSdcardCachePath() + src.substring(src.lastIndexOf('/') + 1);
                    Log.d(BrowserActivity.TAG, src);
                    try {
                        InputStream in = new BufferedInputStream(new FileInputStream(new File(src)));
                        return new WebResourceResponse(URLConnection.guessContentTypeFromStream(in), "UTF-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(BrowserActivity.TAG, "onReceivedError errorCode: " + error.getErrorCode());
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            WebChromeClient.CustomViewCallback callback;
            View myNormalView;
            View myVideoView;

            // Page load progress, from 0 to 100, drives the splash's progress bar while that bar
            // exists.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (BrowserActivity.mSplashDialog.mPageLoadingProgressBar != null) {
                    BrowserActivity.mSplashDialog.mPageLoadingProgressBar.setProgress(newProgress);
                }
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // The SDK callback is told first and cleared, then, if a video view is present, it is
            // swapped back for the normal view in the same parent.
            public void onHideCustomView() {
                if (this.callback != null) {
                    this.callback.onCustomViewHidden();
                    this.callback = null;
                }
                if (this.myVideoView != null) {
                    ViewGroup parent = (ViewGroup) this.myVideoView.getParent();
                    parent.removeView(this.myVideoView);
                    parent.addView(this.myNormalView);
                }
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(BrowserActivity.TAG, "Catch Js Alert: " + url + message);
                return super.onJsAlert(null, url, message, result);
            }
        });
        this.mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d(BrowserActivity.TAG, "url: " + url);
                new AlertDialog.Builder(BrowserActivity.this).setTitle("allow to download？").setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(BrowserActivity.this, "fake message: i'll download...", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(BrowserActivity.this, "fake message: refuse download...", Toast.LENGTH_SHORT).show();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(BrowserActivity.this, "fake message: refuse download...", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }
        });
        WebSettings webSettings = this.mWebView.getSettings();
        // Settings are applied before loadUrl so the first load already uses them; script, DOM
        // storage and file access are on, and the cache, database and geolocation data live in
        // private directories created by getDir.
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.mWebView.loadUrl(mHomeUrl);
        // The cookie manager is created and synced after loading starts.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // Only the methods of this activity marked @JavascriptInterface are reachable as
        // common_sdk. They are called on a WebView background thread, which is why they post UI
        // and SDK work with runOnUiThread.
        this.mWebView.addJavascriptInterface(this, "common_sdk");
    }

    /**
     * Starts the SDK login on the UI thread. On success uid is stored for sendStatistic, and every
     * declared field of the User object is copied by reflection, as a quoted string, into
     * window.LoginResult before the LoginResult script callback runs. For example, a field userId
     * holding 123 becomes window.LoginResult.userId = '123'.
     */
    @JavascriptInterface
    public void login() {
        LoggerUtil.getInstance().info("Javascript call X5 login");
        Log.d(TAG, "Javascript call SDK login");
        runOnUiThread(new Runnable() {
            public void run() {
                GDSDK.gamedreamerLogin(BrowserActivity.this.mContext, new GamedreamerLoginListener() {
                    public void onLogin(User user, Server server) {
                        Log.d(BrowserActivity.TAG, "SDK登录成功");
                        Log.d(BrowserActivity.TAG, "paramUser = " + user.toString());
                        Log.d(BrowserActivity.TAG, "paramServer = " + server.toString());
                        LoggerUtil.getInstance().info("call LoginSuccess paramUser:{} paramServer:{}", user != null ? user.toString() : "null", server != null ? server.toString() : "null");
                        BrowserActivity.this.uid = user.getUserId();
                        StringBuilder jsString = new StringBuilder("window.LoginResult={};");
                        for (Field field : user.getClass().getDeclaredFields()) {
                            try {
                                field.setAccessible(true);
                                String key = field.getName();
                                Object value = field.get(user);
                                Log.d(BrowserActivity.TAG, "key = " + key + " ,value = " + value);
                                jsString.append(String.format("window.LoginResult.%s = '%s';", key, value));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        PlatformInterfaceManager.Instance().EvaluateJavascript(jsString.toString());
                        PlatformInterfaceManager.Instance().CallScriptFunc("LoginResult");
                    }
                });
            }
        });
    }

    /**
     * Expects JSON with title, content and secondsDelayed; a missing key prints the JSONException,
     * and no notification is scheduled.
     */
    @JavascriptInterface
    public void pushNotification(final String jsonStr) {
        LoggerUtil.getInstance().info("Javascript call X5 pushNotification : {}", jsonStr);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    BrowserActivity.mNotificationHelper.sendNotification(obj.getString("title"), obj.getString("content"), obj.getLong("secondsDelayed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancellation runs on the UI thread through the static helper created in onCreate.
     */
    @JavascriptInterface
    public void cancelAllNotification() {
        LoggerUtil.getInstance().info("Javascript call X5 cancelAllNotification");
        runOnUiThread(new Runnable() {
            public void run() {
                BrowserActivity.mNotificationHelper.cancelAlarm();
            }
        });
    }

    /**
     * Only asks the SDK to log out; no result is sent to the page from here.
     */
    @JavascriptInterface
    public void logout() {
        LoggerUtil.getInstance().info("Javascript call X5 logout");
        Log.d(TAG, "Javascript call SDK logout");
        runOnUiThread(new Runnable() {
            public void run() {
                GDSDK.gamedreamerLogout(BrowserActivity.this.mContext);
            }
        });
    }

    /**
     * Every key read below must be present, because each getInt or getString throws on a missing
     * key and stops the payment before the SDK is called. Only productId is sent, as proItemid;
     * money and productName are only logged, and pay results are logged but never reported to the
     * page.
     */
    @JavascriptInterface
    public void opencz(final String jsonStr) {
        LoggerUtil.getInstance().info("Javascript call X5 opencz : {}", jsonStr);
        Log.d(TAG, "Javascript call SDK pay");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    int money = obj.getInt("money");
                    obj.getInt("amount");
                    obj.getString("exchange");
                    String productName = obj.getString("productName");
                    obj.getString("productDesc");
                    String productId = obj.getString("productId");
                    obj.getString("extension");
                    obj.getString("roleId");
                    obj.getString("roleName");
                    obj.getString("roleLevel");
                    obj.getString("serverId");
                    obj.getString("serverName");
                    HashMap<String, String> map = new HashMap<>();
                    Log.d(BrowserActivity.TAG, "productId = " + productId + " ,money = " + money + " ,productName" + productName);
                    map.put("proItemid", productId);
                    GDSDK.gamedreamerSinglePay(BrowserActivity.this.mContext, map, new GamedreamerPayResultAndFinishListener() {
                        public void onPayResult(boolean isSuccess, int point) {
                            if (isSuccess) {
                                Log.d(BrowserActivity.TAG, "SDK支付成功， point = " + point);
                            } else {
                                Log.d(BrowserActivity.TAG, "SDK支付失败");
                            }
                        }

                        public void onFinish() {
                            Log.d(BrowserActivity.TAG, "SDK结束支付");
                        }
                    });
                } catch (JSONException e) {
                    LoggerUtil.getInstance().error("opencz error:{}", e.toString());
                }
            }
        });
    }

    /**
     * Ignored until login has set uid. The JSON must contain ac and every role and server key read
     * below, because each get throws on a missing key; the error is then logged and nothing
     * reaches the SDK.
     */
    @JavascriptInterface
    public void sendStatistic(final String jsonStr) throws JSONException {
        Log.d(TAG, "Javascript call SDK sendStatistic");
        LoggerUtil.getInstance().info("Javascript call X5 sendStatistic: {}", jsonStr);
        if (this.uid != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        String Type = obj.getString("ac");
                        String roleId = obj.getString("roleId");
                        String roleName = obj.getString("roleName");
                        obj.getString("serverId");
                        obj.getString("serverName");
                        obj.getString("roleCTime");
                        String roleLevel = obj.getString("roleLevel");
                        Log.d(BrowserActivity.TAG, "sendStatistic Type = " + Type);
                        Log.d(BrowserActivity.TAG, "roleId = " + roleId + " ,roleName = " + roleName + " ,roleLevel = " + roleLevel);
                        // enter_server saves role id, name and level, create_role records id and
                        // name, and both then call gamedreamerStartGameForEventRecorded; any other
                        // ac value is logged and dropped.
                        if ("enter_server".equals(Type)) {
                            GDSDK.gamedreamerSaveRoleName(BrowserActivity.this.mActivity, roleId, roleName, roleLevel);
                            GDSDK.gamedreamerStartGameForEventRecorded(BrowserActivity.this.mActivity);
                        } else if ("create_role".equals(Type)) {
                            GDSDK.gamedreamerNewRoleName(BrowserActivity.this.mActivity, roleId, roleName);
                            GDSDK.gamedreamerStartGameForEventRecorded(BrowserActivity.this.mActivity);
                        }
                    } catch (JSONException e) {
                        LoggerUtil.getInstance().error("sendStatistic error:{}", e.toString());
                    }
                }
            });
        }
    }

    /**
     * Generic dispatch: the JSON needs key and data, and the key selects a function registered in
     * onCreate, which is called with the data string and an empty third argument. The result goes
     * straight back to the script, so {"key":"GetSessionStatus","data":""} returns "true" or
     * "false". Bad JSON returns an empty string.
     */
    @JavascriptInterface
    public String callPlatformFunc(String jsonStr) {
        LoggerUtil.getInstance().info("Javascript call X5 callPlatformFunc: {}", jsonStr);
        try {
            JSONObject obj = new JSONObject(jsonStr);
            return PlatformInterfaceManager.Instance().CallPlatformFunc(obj.getString("key"), obj.getString("data"), "");
        } catch (JSONException e) {
            LoggerUtil.getInstance().error("callPlatformFunc error:{}", e.toString());
            return "";
        }
    }

    /**
     * finish is followed by System.exit(0), which ends the whole process at once rather than
     * waiting for normal teardown.
     */
    @JavascriptInterface
    public void QuitGame() {
        LoggerUtil.getInstance().info("Javascript call X5 QuitGame");
        runOnUiThread(new Runnable() {
            public void run() {
                BrowserActivity.this.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Level "error" logs as an error and any other level as info; the other two strings fill the
     * two placeholders.
     */
    @JavascriptInterface
    public void RecordNativeLog(String level, String str2, String str3) {
        if (level.equals("error")) {
            LoggerUtil.getInstance().error("{} {}", str2, str3);
        } else {
            LoggerUtil.getInstance().info("{} {}", str2, str3);
        }
    }

    /**
     * The upload is left entirely to LoggerUtil, using the URL and parameters supplied by the
     * script.
     */
    @JavascriptInterface
    public void UploadNativeLog(String url, String param1, String param2) {
        LoggerUtil.uploadLogFile(this, url, param1, param2);
    }

    /**
     * While a WebView exists, back is handed to the page: window.onBackPressed runs if defined,
     * otherwise the quitGameConfirm dialog opens through the common_sdk bridge. Returning true
     * stops the activity from closing on its own; before init, the default handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.mWebView != null) {
            this.mWebView.evaluateJavascript("if(window.onBackPressed) \nwindow.onBackPressed();\nelse\ncommon_sdk.quitGameConfirm();", null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming does not exit directly: window.CalNoticeInfo runs first when defined, and the
     * process exits only from the script's result callback, after that script has been evaluated.
     * Cancel only dismisses the dialog, and confirming with no WebView just closes it.
     */
    @JavascriptInterface
    public void quitGameConfirm() {
        final Context ctx = this;
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx, ResUtil.getStyle(ctx, "AlertDialogStyle")).setTitle(ResUtil.getString(ctx, "quit_title")).setMessage(ResUtil.getString(ctx, "quit_msg")).setPositiveButton(ResUtil.getString(ctx, "quit_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (BrowserActivity.this.mWebView != null) {
                            BrowserActivity.this.mWebView.evaluateJavascript("window.CalNoticeInfo && window.CalNoticeInfo();", new ValueCallback<String>() {
                                public void onReceiveValue(String value) {
                                    BrowserActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                        }
                    }
                }).setNegativeButton(ResUtil.getString(ctx, "quit_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
    }

    /**
     * Returns DeviceInfoManager.getRunningMemory as decimal text.
     */
    @JavascriptInterface
    public String GetNativeVirtualSize() {
        return Double.toString(DeviceInfoManager.getRunningMemory(this));
    }

    /**
     * clearCache(true) also deletes disk cache files; nothing happens before init has created the
     * WebView.
     */
    @JavascriptInterface
    public void ClearWebViewCache() {
        if (this.mWebView != null) {
            this.mWebView.clearCache(true);
        }
    }

    /**
     * Camera and gallery results are turned into a temporary file name by ImagePickerHelper, and a
     * non-empty name means success. Both cases fill window.OpenPhotoLibrary with isSucceed and
     * tmp_file_name; only the script callback differs, OpenCamera or OpenPhotoLibrary. Request
     * codes -1 and 0 fall through to answering a pending uploadFile with null, and every other
     * code returns.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case -1:
            case 0:
                break;
            case ImagePickerHelper.INTENT_TAKE_PICTURE:
            case ImagePickerHelper.INTENT_GET_PHOTO:
                QLog.Log(TAG, ">>>>> onActivityResult: " + resultCode);
                String retResult = ImagePickerHelper.onPickFinishNew(requestCode, resultCode, intent);
                boolean isSucceed = retResult != null && retResult.length() > 0;
                if (requestCode == ImagePickerHelper.INTENT_TAKE_PICTURE) {
                    QLog.Log(TAG, "Case ImagePicker.INTENT_TAKE_PICTURE -> tmp_file_name:" + retResult);
                    PlatformInterfaceManager.Instance().EvaluateJavascript("window.OpenPhotoLibrary = {};window.OpenPhotoLibrary.isSucceed=" + isSucceed + ";window.OpenPhotoLibrary.tmp_file_name=\"" + retResult + "\";");
                    PlatformInterfaceManager.Instance().CallScriptFunc("OpenCamera");
                } else {
                    QLog.Log(TAG, "Case ImagePicker.INTENT_GET_PHOTO -> tmp_file_name:" + retResult);
                    PlatformInterfaceManager.Instance().EvaluateJavascript("window.OpenPhotoLibrary = {};window.OpenPhotoLibrary.isSucceed=" + isSucceed + ";window.OpenPhotoLibrary.tmp_file_name=\"" + retResult + "\";");
                    PlatformInterfaceManager.Instance().CallScriptFunc("OpenPhotoLibrary");
                }
                return;
            default:
                return;
        }
        if (this.uploadFile != null) {
            this.uploadFile.onReceiveValue(null);
            this.uploadFile = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * An incoming intent carrying a data URI is loaded into the existing WebView; intents that
     * arrive before init or carry no data are ignored.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!(intent == null || this.mWebView == null || intent.getData() == null)) {
            this.mWebView.loadUrl(intent.getData().toString());
        }
    }

    /**
     * mTestHandler's pending messages are dropped first, then the WebView is destroyed and the
     * layout listener removed before the base class and the SDK clean up.
     */
    protected void onDestroy() {
        if (this.mTestHandler != null) {
            this.mTestHandler.removeCallbacksAndMessages(null);
        }
        if (this.mWebView != null) {
            this.mWebView.destroy();
        }
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.mGlobalLayoutListener);
        super.onDestroy();
        GDSDK.onDestroy(this);
    }

    protected void onResume() {
        super.onResume();
        // Resume and pause go to both GDSDK and IronSourceUtil; start and stop go to GDSDK only.
        GDSDK.onResume(this);
        IronSourceUtil.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        GDSDK.onPause(this);
        IronSourceUtil.onPause(this);
    }

    protected void onStart() {
        super.onStart();
        GDSDK.onStart(this);
    }

    protected void onStop() {
        super.onStop();
        GDSDK.onStop(this);
    }

    protected void onRestart() {
        super.onRestart();
    }

    public void InitDoMainName() {
        // The request targets the game's index.html, and its callback always sends MSG_INIT_UI, so
        // init follows every outcome of the request.
        String request_url = GameInfo.GetGameUrl(this) + "/index.html";
        DoGetRequest(request_url, new ValueCallback<Integer>() {
            public void onReceiveValue(Integer rtn) {
                BrowserActivity.this.mHandler.sendEmptyMessage(MSG_INIT_UI);
            }
        });
    }

    /**
     * Runs on a new thread, so the callback is invoked off the main thread. A JSON answer with
     * state 0 replaces GameInfo.cdnUrl with its cdnUrl; any other state, an unparsable body or a
     * network error keeps the configured value. In every case the callback receives 1.
     */
    public void DoGetRequest(final String request_url, final ValueCallback<Integer> callback) {
        new Thread() {
            public void run() {
                try {
                    Log.d(BrowserActivity.TAG, request_url);
                    String rtn = NetHelper.httpStringGet(request_url);
                    try {
                        JSONObject obj = new JSONObject(rtn);
                        if (obj.getInt("state") == 0) {
                            Log.d(BrowserActivity.TAG, "启用后台下发cnd域名访问");
                            GameInfo.cdnUrl = obj.getString("cdnUrl");
                            callback.onReceiveValue(1);
                            return;
                        }
                        Log.d(BrowserActivity.TAG, "请求CND域名失败，启用配置cnd域名访问");
                        callback.onReceiveValue(1);
                    } catch (Exception ex) {
                        Log.d(BrowserActivity.TAG, "返回参数错误，启用配置cnd域名访问");
                        callback.onReceiveValue(1);
                    }
                } catch (Exception ex) {
                    Log.d(BrowserActivity.TAG, "请求CND域名URL错误，启用配置cnd域名访问");
                    callback.onReceiveValue(1);
                }
            }
        }.start();
    }

    /**
     * With isOverSea set, the permissions array is ignored and the request code alone picks a
     * check on the UI thread: 4201 and 4206 go to checkCameraStoragePermission, 4202 to
     * checkPhonePermission, 4203 to checkRecordPermission, and 4204, 4205 and 4207 to
     * checkStoragePermission with the code passed on. Unknown codes do nothing. Without isOverSea,
     * the array and code go to PermissionActivityBaselib.
     */
    private void resquestPermissionWays(final String[] permissions, final int PermissionCallbackCode) {
        Log.i("BrowserActivity", "resquestPermissionWays.isOverSea:" + this.isOverSea);
        if (this.isOverSea) {
            runOnUiThread(new Runnable() {
                public void run() {
                    switch (PermissionCallbackCode) {
                        case 4201:
                        case 4206:
                            PermissionHelper.checkCameraStoragePermission(BrowserActivity.this.mContext);
                            return;
                        case 4202:
                            PermissionHelper.checkPhonePermission(BrowserActivity.this.mContext);
                            return;
                        case 4203:
                            PermissionHelper.checkRecordPermission(BrowserActivity.this.mContext);
                            return;
                        case 4204:
                        case 4205:
                        case 4207:
                            PermissionHelper.checkStoragePermission(BrowserActivity.this.mContext, PermissionCallbackCode);
                            return;
                        default:
                            return;
                    }
                }
            });
            return;
        }
        PermissionActivityBaselib.requestPermission(this, permissions, PermissionCallbackCode);
    }

    private void changGoForwardButton(WebView view) {
    }

    private void initProgressBar() {
    }
}
