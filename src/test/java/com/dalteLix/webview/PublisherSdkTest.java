/*
 * Drives the publisher SDK features the page reaches: login and session, payment, role statistics,
 * customer service, sharing, events, localized prices, invites and rewarded videos. Results are
 * read back from two places. One is the log lines under the "GDSDK" and "BrowserActivity" tags,
 * which record what the SDK was asked. The other is the scripts sent to the page, which set a
 * window object named after the function and then call window.PlatformCallback with that name.
 * Session state lives in the static GameReceiver.sessionStatus, so it is cleared before each test.
 */
package com.dalteLix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gd.sdk.GDSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PublisherSdkTest {
    /**
     * %s fills the "ac" field, the kind of statistic, such as enter_server or create_role.
     */
    private static final String ROLE = "{\"ac\":\"%s\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s7\",\"serverName\":\"Seven\",\"roleCTime\":\"1700000000\",\"roleLevel\":\"10\"}";
    /**
     * The line that closes every answer, formatted with the function's key.
     */
    private static final String CALLBACK = "window.PlatformCallback && window.PlatformCallback('%s');\n";

    @Before
    public void noSession() {
        GameReceiver.sessionStatus = false;
    }

    @Test
    public void loginHandsThePageTheUserAndOpensTheSessionLogoutEndsIt() throws Exception {
        BrowserActivity activity = Game.start().get();
        assertEquals("false", Game.call(activity, "GetSessionStatus", ""));
        activity.login();
        Game.run(0);
        // (?s) lets .* span the earlier lines; 36 characters of hex or '-' match each id;
        // Pattern.quote keeps the callback's parentheses and dots literal.
        assertTrue(Game.scripts(), Game.scripts().matches("(?s).*window.LoginResult=\\{\\};window.LoginResult.userId = '[-0-9a-f]{36}';window.LoginResult.token = '[-0-9a-f]{36}';window.LoginResult.loginType = 'guest';\n" + Pattern.quote(String.format(CALLBACK, "LoginResult"))));
        assertEquals("true", Game.call(activity, "GetSessionStatus", ""));
        activity.logout();
        Game.run(0);
        assertEquals("false", Game.call(activity, "GetSessionStatus", ""));
    }

    @Test
    public void payingForAProductGoesThroughTheSdkUnpaid() throws Exception {
        BrowserActivity activity = Game.start().get();
        // The test expects this payment to be logged as failed and then ended.
        activity.opencz("{\"money\":6,\"amount\":60,\"exchange\":\"10\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"productId\":\"gem_60\",\"extension\":\"x\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s7\",\"serverName\":\"Seven\"}");
        Game.run(0);
        // The SDK receives only the product id, in a map.
        assertTrue(Game.logs("GDSDK").contains("gamedreamerSinglePay {proItemid=gem_60}"));
        assertTrue(Game.logs("BrowserActivity").contains("SDK支付失败\nSDK结束支付\n"));
    }

    @Test
    public void rolesReachTheSdkOnlyAfterLogin() throws Exception {
        BrowserActivity activity = Game.start().get();
        // Before login, a statistic does not reach the SDK at all.
        activity.sendStatistic(String.format(ROLE, "enter_server"));
        Game.run(0);
        assertFalse(Game.logs("GDSDK").contains("gamedreamerSaveRoleName"));
        activity.login();
        Game.run(0);
        activity.sendStatistic(String.format(ROLE, "enter_server"));
        activity.sendStatistic(String.format(ROLE, "create_role"));
        Game.run(0);
        // enter_server gives a saved role name with id, name and level, and create_role a new role
        // name with id and name; each is followed by a start-game record, in the order of the
        // calls.
        assertTrue(Game.logs("GDSDK").contains("gamedreamerSaveRoleName r1 Hero 10\ngamedreamerStartGameForEventRecorded\ngamedreamerNewRoleName r1 Hero\ngamedreamerStartGameForEventRecorded\n"));
    }

    @Test
    public void customerServiceReviewAndServerCheck() throws Exception {
        BrowserActivity activity = Game.start().get();
        assertEquals("true", Game.call(activity, "CustomerService", ""));
        assertEquals("Customer service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Game.call(activity, "AppStore", "");
        Game.call(activity, "CheckServer", "{\"serverId\":\"s7\"}");
        // AppStore and CheckServer each end with their callback, in the order called; CheckServer
        // also logs the server built from serverId.
        assertTrue(Game.scripts().endsWith(String.format(CALLBACK, "AppStore") + String.format(CALLBACK, "CheckServer")));
        assertTrue(Game.logs("BrowserActivity").contains("server = Server{serverCode=s7}"));
    }

    @Test
    public void theMemberCentreLogsOutThroughThePage() throws Exception {
        BrowserActivity activity = Game.start().get();
        activity.login();
        Game.run(0);
        assertEquals("true", Game.call(activity, "CustomerVip", ""));
        AlertDialog memberCentre = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Member centre", shadowOf(memberCentre).getTitle().toString());
        // The member centre's positive button logs out: the page is told through onSDKLogout, and
        // the session becomes false.
        memberCentre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.run(0);
        assertTrue(Game.scripts().endsWith("window.onSDKLogout&& window.onSDKLogout();\n"));
        assertEquals("false", Game.call(activity, "GetSessionStatus", ""));
    }

    @Test
    public void sharesOnFacebookTellThePage() throws Exception {
        BrowserActivity activity = Game.start().get();
        Game.call(activity, "ShareFaceBook", "");
        assertTrue(Game.scripts().endsWith("window.ShareFaceBook={};window.ShareFaceBook.status = '0';\n" + String.format(CALLBACK, "ShareFaceBook")));
        Game.call(activity, "ShareImageFaceBook", "");
        assertTrue(Game.scripts().endsWith("window.ShareImageFaceBook={};window.ShareImageFaceBook.status = '0';\n" + String.format(CALLBACK, "ShareImageFaceBook")));
        // Each share, besides its status '0' answer, shows one toast, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void eventsReachTheSdkWithTheirValues() throws Exception {
        BrowserActivity activity = Game.start().get();
        Game.call(activity, "EventName", "{\"eventname\":\"level_up\",\"level\":12}");
        assertTrue(Game.logs("GDSDK").contains("gamedreamerEvent level_up {level=12}"));
    }

    @Test
    public void localizedCurrencyGivesPricesPerProductOrFails() throws Exception {
        BrowserActivity activity = Game.start().get();
        // With no products the status is '1'; after one is added the status is '0', and each
        // product id gets an entry with its amount, currency and price.
        Game.call(activity, "LocalizedCurrency", "");
        assertTrue(Game.scripts().endsWith("window.LocalizedCurrency={};window.LocalizedCurrency.status = '1';\n" + String.format(CALLBACK, "LocalizedCurrency")));
        GDSDK.addProductForTest("gem_60", "0.99", "USD", "$0.99");
        Game.call(activity, "LocalizedCurrency", "");
        assertTrue(Game.scripts().endsWith("window.LocalizedCurrency={};window.LocalizedCurrency.status = '0';window.LocalizedCurrency['gem_60'] = {amount: '0.99', currency: 'USD', price: '$0.99'};\n" + String.format(CALLBACK, "LocalizedCurrency")));
    }

    @Test
    public void invitesAreSharedAndRewardsAsked() throws Exception {
        BrowserActivity activity = Game.start().get();
        Game.call(activity, "AppsFlyerShare", "{\"inviteEventKey\":\"invite\",\"inviteEventValue\":\"u1\",\"inviteChannel\":\"line\"}");
        // The expected link carries the package name, with the invite value and channel as query
        // parameters.
        String link = "https://invite.example.com/com.dalteLix.webview?invite=u1&channel=line";
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share opens a chooser whose wrapped intent holds the link as EXTRA_TEXT; the page
        // also gets the link, with an empty message.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Game.scripts().endsWith("window.AppsFlyerShare={};window.AppsFlyerShare.status = '0';window.AppsFlyerShare.link = '" + link + "';window.AppsFlyerShare.message = '';\n" + String.format(CALLBACK, "AppsFlyerShare")));
        Game.call(activity, "AppsFlyerReward", "");
        // The reward query answers with status '1'.
        assertTrue(Game.scripts().endsWith("window.AppsFlyerReward={};window.AppsFlyerReward.status = '1';\n" + String.format(CALLBACK, "AppsFlyerReward")));
    }

    @Test
    public void aRewardedVideoPlaysToTheListener() throws Exception {
        BrowserActivity activity = Game.start().get();
        assertEquals("true", Game.call(activity, "RewardedVideo", ""));
        // The listener logs opened, rewarded with its placement name, and closed, in that order.
        assertEquals("rewarded video opened\nrewarded video rewarded: DefaultRewardedVideo\nrewarded video closed\n", Game.logs("IronSourceUtil"));
    }
}
