/*
 * Drives the profile screen's photo picker end to end: each test opens the photo dialog, feeds a
 * camera, album or crop result back to the request the activity started for result, and then waits
 * on the toast that the upload path shows. The helpers choose and shoot share that flow, so each
 * test only supplies the result intent. The first test also saves the profile and reads it back
 * through MineHttp, catching the reply in answer via EventBus. The last test points the static
 * UploadFileTool.keyUrl at a fake server and restores it in finally.
 */
package plugin.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.http.MineHttp;
import plugin.main.ui.userinfo.UserInfomationActivity;
import plugin.main.utils.UploadFileTool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends PluginTestCase {
    /**
     * Set by onEvent only after the test registers; it stays null until the buyer-info query
     * answers, which is the condition waitFor polls.
     */
    private FastQueryBuyInfoEvent answer;

    public void onEvent(FastQueryBuyInfoEvent e) {
        answer = e;
    }

    /** Opens the profile and picks an entry of the photo dialog; returns what it started for result. */
    private ShadowActivity.IntentForResult choose(UserInfomationActivity profile, int id) {
        profile.findViewById(R.id.rl_personphoto).performClick();
        // The dialog is fetched only after the main looper has run whatever the click posted.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Either choice must close the dialog by itself.
        assertFalse(dialog.isShowing());
        // Robolectric removes the entry it returns, so each call sees only the next start.
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    /**
     * Simulates the camera branch: the request must be IMAGE_CAPTURE, and the reply is a 60×60
     * bitmap under the "data" extra, with no output file.
     */
    private void shoot(UserInfomationActivity profile) {
        ShadowActivity.IntentForResult camera = choose(profile, R.id.take_photo);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Bitmap thumb = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // receiveResult finds the request code by matching this intent, so the intent from the
        // captured start has to be passed back.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
    }

    @Test
    public void cameraThumbnailIsUploadedAndSaved() {
        login(TOKEN);
        // Seeds the cached userInfo before the screen starts, so it is in place when the profile
        // is saved.
        app.getSharedPreferences("plugin.main", 0).edit()
                .putString("userInfo", "{\"QuickBaseResponse\":{\"nickName\":\"小快\",\"sex\":\"1\"}}").commit();
        UserInfomationActivity profile = start(UserInfomationActivity.class, null);
        shoot(profile);
        waitForToast("上传成功请点击保存");
        // The upload toast asks for a save; only after the tv_right save is the query below
        // expected to return the new image.
        profile.findViewById(R.id.tv_right).performClick();
        waitForToast("保存成功");
        EventBus.getDefault().register(this);
        MineHttp.getInstance().fastQueryBuyInfo(profile);
        waitFor(() -> answer != null);
        assertTrue(answer.QuickBaseResponse.imgUrl, answer.QuickBaseResponse.imgUrl
                .startsWith(server.keyUrl().replace("v1/auth", "files/")));
    }

    @Test
    public void albumPictureIsCroppedAndUploaded() throws Exception {
        UserInfomationActivity profile = start(UserInfomationActivity.class, null);
        ShadowActivity.IntentForResult album = choose(profile, R.id.select_from_album);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After the album result, the screen must start a crop on the picked uri with request code
        // 11 and an output uri.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(11, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra("output");
        // No cropper runs, so the test writes a 300×300 JPEG at the output path the screen asked
        // for, as a cropper would.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        waitForToast("上传成功请点击保存");
    }

    @Test
    public void withoutExternalStorageNeitherCameraNorAlbumPictureIsTaken() {
        // With external storage unmounted, both branches must stop at the no-sd-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        UserInfomationActivity profile = start(UserInfomationActivity.class, null);
        shoot(profile);
        assertEquals("不存在sd卡,不可以上传图片", ShadowToast.getTextOfLatestToast());
        // The reset makes the second assertion pass only if the album branch shows the toast
        // again.
        ShadowToast.reset();
        ShadowActivity.IntentForResult album = choose(profile, R.id.select_from_album);
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("不存在sd卡,不可以上传图片", ShadowToast.getTextOfLatestToast());
        // The album branch must not go on to start a crop.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedKeyOrAnUnparsableAuthAnswerFailsTheUpload() throws Exception {
        // The array is shared with the fake, and the test relies on each request reading its body
        // from it, so replacing auth[0] changes the next answer. The first answer is a success
        // carrying a key that the upload refuses.
        String[] auth = {"{\"code\":0,\"success\":true,\"key\":\"forged\"}"};
        HttpServer fake = answering(auth);
        try {
            UploadFileTool.keyUrl = server.keyUrl().replaceFirst(":\\d+/", ":" + fake.getAddress().getPort() + "/");
            UserInfomationActivity profile = start(UserInfomationActivity.class, null);
            shoot(profile);
            waitForToast("上传失败");
            ShadowToast.reset();
            // In the second case, a non-JSON body must also end in the failure toast.
            auth[0] = "<html>busy</html>";
            shoot(profile);
            waitForToast("上传失败");
        } finally {
            // The fake is stopped and pointPluginHere is called so that later tests are not left
            // with the static keyUrl aimed at a stopped server.
            fake.stop(0);
            server.pointPluginHere();
        }
    }
}
