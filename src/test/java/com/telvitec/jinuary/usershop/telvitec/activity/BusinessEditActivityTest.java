/*
 * Walks the shop-certification form for a personal merchant whose user row has no business object,
 * through to a multipart submission that succeeds. Pressing OK is tried three times: the empty
 * form fails on the name, the filled form fails for lack of a photo, and after a camera capture it
 * goes through. The result is then checked on the screen (toast and result code), in
 * AppConstants.userInfo and in the backend's users row.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.type;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessEditActivityTest {

    @Test
    public void certifiesTheShopWithALicencePhotoSentAsMultipart() throws Exception {
        CardSellFixture.merchant("cs_cert", 0);
        // The row is changed while holding the server object's lock, so the edit does not race
        // with requests. Removing business leaves the copied user uncertified, so the form opens
        // empty.
        synchronized (Backend.server()) {
            Backend.row("users", "user_id", "cs_cert").remove("business");
        }
        BusinessEditActivity a = Robolectric.buildActivity(BusinessEditActivity.class).setup().get();
        // Clicking before the loading overlay hides could run validation against a form that the
        // first response then overwrites.
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        a.findViewById(R.id.tv_ok).performClick();
        // The first validation failure is an error set on the name field, not a toast.
        assertEquals("不能为空", ((EditText) a.findViewById(R.id.et_name)).getError());

        type(a, R.id.et_name, "小王卡券店");
        type(a, R.id.et_mobile, "13900001111");
        a.findViewById(R.id.ll_area).performClick();
        // The area picker opens as a dialog. Index 1 on the province and area wheels, once
        // confirmed, produces the three-part text asserted on tv_area.
        Dialog area = ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.wheel_province)).setCurrentItem(1);
        ((WheelView) area.findViewById(R.id.wheel_area)).setCurrentItem(1);
        area.findViewById(R.id.tv_ok).performClick();
        assertEquals("上海市 上海市 浦东新区", text(a, R.id.tv_area));
        type(a, R.id.et_shequ, "陆家嘴");
        type(a, R.id.et_info, "代售商场卡");
        a.findViewById(R.id.tv_ok).performClick();
        // With every text field filled, the missing photo is the only failure left, and it is
        // reported by toast.
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());

        // The camera permission is granted up front so the photo click goes straight to the source
        // dialog instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // No camera app runs, so the test takes the output Uri from the camera intent and writes
        // the file itself. It creates the parent directories first, because the path may not exist
        // yet.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The result data is null, so the activity must read the picture from the output file it
        // chose, not from the intent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        a.findViewById(R.id.tv_ok).performClick();
        // Finishing is the sign that the upload response has arrived and the screen has closed
        // itself.
        waitFor(a::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The new shop level 2 must reach both the in-memory user and the backend row; checking
        // only one would miss a half-applied update.
        assertEquals(2, AppConstants.userInfo.shop_level);
        JsonObject u = Backend.row("users", "user_id", "cs_cert");
        assertEquals(2, u.get("shop_level").getAsInt());
        JsonObject shop = u.getAsJsonObject("business");
        assertEquals("小王卡券店", shop.get("name").getAsString());
        assertEquals("浦东新区", shop.get("area").getAsString());
        // A non-empty b_licence shows the image part of the multipart request was stored with the
        // shop.
        assertFalse(shop.get("b_licence").getAsString().isEmpty());
    }
}
