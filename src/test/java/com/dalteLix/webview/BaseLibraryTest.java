/*
 * Robolectric tests that start the game activity through Game and check, end to end, the crash
 * log, local notifications, photo picking, camera capture, JPEG resizing and the cutout length.
 * Most of them call platform functions by name and inspect the scripts handed to the page.
 */
package com.dalteLix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.qdazzle.base_lib.Unity3DHelper;
import com.qdazzle.base_lib.log.logcat.QdLogcatCrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    // The picked file's name that the page was handed, after the page was called back under name.
    private static String pickedFile(String name) {
        // The scripts must end with exactly this: the result object with isSucceed and
        // tmp_file_name, then the callback under name.
        Matcher m = Pattern.compile("window.OpenPhotoLibrary = \\{\\};window.OpenPhotoLibrary.isSucceed=(true|false);window.OpenPhotoLibrary.tmp_file_name=\"([^\"]*)\";\nwindow.PlatformCallback && window.PlatformCallback\\('" + name + "'\\);\n$").matcher(Game.scripts());
        assertTrue(Game.scripts(), m.find());
        // isSucceed must be true exactly when a file name was handed over, so an empty name must
        // come with false.
        assertEquals(m.group(1), String.valueOf(!m.group(2).isEmpty()));
        return m.group(2);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // The handler is installed before the game starts, so the crash handler's init records it
        // as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn[0] = ex;
            }
        });
        BrowserActivity activity = Game.start().get();
        // Once started, the game must have set up the crash reporter with this app id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(QdLogcatCrashHandler.getInstance(), handler);
        IllegalStateException crash = new IllegalStateException("the boss fight broke");
        // The handler is called directly rather than by throwing, so the test thread goes on.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        File[] logs = new File(activity.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: the boss fight broke"));
    }

    @Test
    public void notificationsWaitTheirDelayAndCanAllBeCancelled() throws Exception {
        BrowserActivity activity = Game.start().get();
        // Auto-scheduling fires alarms once the clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.pushNotification("{\"title\":\"Energy\",\"content\":\"Your energy is full\",\"secondsDelayed\":60}");
        activity.pushNotification("{\"title\":\"Boss\",\"content\":\"The boss is back\",\"secondsDelayed\":120}");
        // At 61 seconds only the 60-second alarm is due, so exactly one notification, Energy,
        // shows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Game.run(0);
        assertEquals(1, shadowOf(notifications).size());
        // android.title is the extra that setContentTitle fills.
        assertEquals("Energy", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        Game.run(0);
        assertEquals(2, shadowOf(notifications).size());

        activity.pushNotification("{\"title\":\"Gift\",\"content\":\"A gift waits\",\"secondsDelayed\":30}");
        activity.pushNotification("{\"title\":\"Guild\",\"content\":\"Guild war\",\"secondsDelayed\":40}");
        // Cancelling right after scheduling must leave no alarms, and moving past both delays must
        // show nothing new, so the count stays at 2.
        activity.cancelAllNotification();
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        Game.run(0);
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void thePhotoLibraryAsksForStorageThenHandsThePickedImageToThePage() throws Exception {
        BrowserActivity activity = Game.start().get();
        // Without storage permission the call returns false and asks for it under 4207 instead of
        // opening the picker.
        assertEquals("false", Game.call(activity, "OpenPhotoLibrary", ""));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4207, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // With both storage permissions granted, the call returns true and opens the picker with
        // request code 1002.
        Game.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("true", Game.call(activity, "OpenPhotoLibrary", ""));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The content resolver serves these five bytes for the photo URI, so the copy can be
        // compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Game.run(0);
        String name = pickedFile("OpenPhotoLibrary");
        assertTrue(name.endsWith(".jpg"));
        // The copy must hold exactly the picked bytes, under the handed name in the cache folder.
        assertEquals(new String(bytes), new String(Files.readAllBytes(new File(Unity3DHelper.getSdcardCachePath() + name).toPath())));
    }

    @Test
    public void theCameraAsksForItsPermissionsThenHandsThePhotoToThePage() throws Exception {
        BrowserActivity activity = Game.start().get();
        // The first call returns false and asks for permissions under 4201.
        assertEquals("false", Game.call(activity, "OpenCamera", ""));
        assertEquals(4201, shadowOf(activity).getLastRequestedPermission().requestCode);

        Game.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With these two granted, the call returns true and starts the camera with request code
        // 1001.
        assertEquals("true", Game.call(activity, "OpenCamera", ""));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries an 8 by 6 bitmap in the data extra, which must come out as a
        // non-empty JPEG.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        Game.run(0);
        assertTrue(new File(Unity3DHelper.getSdcardCachePath() + pickedFile("OpenCamera")).length() > 0);

        Game.call(activity, "OpenCamera", "");
        // A cancelled capture with no intent must hand the page an empty name with isSucceed
        // false.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Game.run(0);
        assertEquals("", pickedFile("OpenCamera"));
    }

    @Test
    public void resizeJpegImageWritesTheAskedSizeInsideTheCacheFolderOnly() throws Exception {
        BrowserActivity activity = Game.start().get();
        // The 40 by 30 source JPEG is written with ImageIO straight into the cache folder.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Unity3DHelper.getSdcardCachePath() + "src.jpg"));
        String asked = "{\"src_jpeg_file_path\":\"src.jpg\",\"dest_jpeg_file_path\":\"%s\",\"width\":20,\"height\":10,\"quality\":80}";
        // Paths in the JSON are relative to the cache folder, and the output must be exactly 20 by
        // 10.
        assertEquals("true", Game.call(activity, "ResizeJpegImage", String.format(asked, "small.jpg")));
        BufferedImage small = ImageIO.read(new File(Unity3DHelper.getSdcardCachePath() + "small.jpg"));
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());
        // A destination that leaves the cache folder through .. must be refused, and nothing may
        // be written outside it.
        assertEquals("false", Game.call(activity, "ResizeJpegImage", String.format(asked, "../outside.jpg")));
        assertFalse(new File(Unity3DHelper.getSdcardCachePath() + "../outside.jpg").exists());
        assertEquals("false", Game.call(activity, "ResizeJpegImage", String.format(asked, "small.jpg").replace("src.jpg", "missing.jpg")));
    }

    @Test
    public void theGameUsesTheCutoutAreaAndCanAskItsLength() throws Exception {
        BrowserActivity activity = Game.start().get();
        // Starting the activity must already have switched the window to short-edges cutout mode.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // With no cutout reported, the length is 0.0.
        assertEquals("0.0", Game.call(activity, "GetNotchLength", ""));
    }
}
