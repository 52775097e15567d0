// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
// A plain sign-in (a guest of this device), billing that answers unpaid, plain customer-service and member-centre
// dialogs, sharing, invite links and events that are only logged. Callbacks come on the main thread.
package com.gd.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GDSDK {
    private static final String TAG = "GDSDK";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final HashMap<String, Object> sProducts = new HashMap<>();
    private static String sServerCode = "";

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void gamedreamerStart(Activity activity, final GamedreamerStartListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static void gamedreamerADInit(Activity activity) {
        log("gamedreamerADInit");
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    // Signs in the guest player of this device and tells GameReceiver that a session is open.
    public static void gamedreamerLogin(final Context context, final GamedreamerLoginListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("gd_sdk", Context.MODE_PRIVATE);
        String userId = prefs.getString("guest_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("guest_id", userId).apply();
        }
        final User user = new User(userId, UUID.randomUUID().toString(), "guest");
        sendSessionStatus(context, true);
        post(new Runnable() {
            public void run() {
                listener.onLogin(user, new Server(GDSDK.sServerCode));
            }
        });
    }

    public static void gamedreamerLogout(Context context) {
        log("gamedreamerLogout");
        sendSessionStatus(context, false);
    }

    private static void sendSessionStatus(Context context, boolean status) {
        context.sendBroadcast(new Intent("com.gd.sdk.action.SESSION").setPackage(context.getPackageName()).putExtra("sessionStatus", status));
    }

    // Billing stand-in: nothing is ever paid.
    public static void gamedreamerSinglePay(Context context, HashMap<String, String> map, final GamedreamerPayResultAndFinishListener listener) {
        log("gamedreamerSinglePay " + map);
        post(new Runnable() {
            public void run() {
                listener.onPayResult(false, 0);
                listener.onFinish();
            }
        });
    }

    public static CustomerService gamedreamerCs(Context context) {
        return new CustomerService(context);
    }

    public static class CustomerService {
        private final Context mContext;

        CustomerService(Context context) {
            this.mContext = context;
        }

        public void show() {
            post(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(CustomerService.this.mContext).setTitle("Customer service").setMessage("Customer service is not available in this build.").setPositiveButton("OK", null).show();
                }
            });
        }
    }

    public static void gamedreamerMemberCenter(final Context context, final GamedreamerMemberBindListener listener) {
        post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context).setTitle("Member centre").setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GDSDK.gamedreamerLogout(context);
                        listener.onLogout();
                    }
                }).setNegativeButton("Close", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onClose();
                    }
                }).show();
            }
        });
    }

    public static void gamedreamerAppReview(Activity activity, final GamedreamerCommentListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onFinish();
            }
        });
    }

    public static void gamedreamerCheckServer(Activity activity, HashMap<String, String> map, final GamedreamerCheckServerListener listener) {
        sServerCode = map.get("serverCode");
        final Server server = new Server(sServerCode);
        post(new Runnable() {
            public void run() {
                listener.onCheckServer(server);
            }
        });
    }

    public static void gamedreamerFacebookShare(Context context, GDShareFacebookContent content, GamedreamerFacebookShareListener listener) {
        String link = content.getLinkUrl();
        answerShare(listener, link != null && !link.isEmpty() ? 1 : 0);
    }

    public static void gamedreamerFacebookShareImage(Context context, Bitmap bitmap, GamedreamerFacebookShareListener listener) {
        answerShare(listener, bitmap != null ? 1 : 0);
    }

    private static void answerShare(final GamedreamerFacebookShareListener listener, final int result) {
        post(new Runnable() {
            public void run() {
                listener.onFacebookShare(result);
            }
        });
    }

    public static void gamedreamerEvent(Activity activity, String eventName, Map<String, Object> params) {
        log("gamedreamerEvent " + eventName + " " + params);
    }

    public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
        log("gamedreamerSaveRoleName " + roleId + " " + roleName + " " + roleLevel);
    }

    public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
        log("gamedreamerNewRoleName " + roleId + " " + roleName);
    }

    public static void gamedreamerStartGameForEventRecorded(Activity activity) {
        log("gamedreamerStartGameForEventRecorded");
    }

    // A store with nothing on sale, until a test's own call puts a product on sale.
    public static void addProductForTest(String productId, String amount, String currency, String price) {
        JSONObject product = new JSONObject();
        product.put("amount", amount);
        product.put("currency", currency);
        product.put("price", price);
        sProducts.put(productId, product);
    }

    public static void gamedreamerLocalInfo(Context context, final GamedreamerLocalInfoListener listener) {
        final HashMap<String, Object> products = new HashMap<>(sProducts);
        post(new Runnable() {
            public void run() {
                if (products.isEmpty()) {
                    listener.onFail("no products on sale");
                } else {
                    listener.onLocalInfo(products);
                }
            }
        });
    }

    public static void gamedreamerInviteLink(Context context, String key, String value, String channel, final GamedreamerInviteLinkListener listener) {
        final boolean ok = key != null && !key.isEmpty() && value != null && !value.isEmpty() && channel != null && !channel.isEmpty();
        final String link = ok ? new Uri.Builder().scheme("https").authority("invite.example.com").appendPath(context.getPackageName()).appendQueryParameter(key, value).appendQueryParameter("channel", channel).build().toString() : "";
        post(new Runnable() {
            public void run() {
                listener.onResult(ok, link, ok ? "" : "key, value and channel are needed");
            }
        });
    }

    // No invitation reward is ever due here.
    public static void gamedreamerInvitationRewards(Context context, final GamedreamerInvitationRewardsListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onRewardResult(false);
            }
        });
    }
}
