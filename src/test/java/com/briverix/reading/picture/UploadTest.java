/*
 * Drives the student's picture upload screen through Robolectric and checks that the server-backed
 * lists then reflect what was sent. The first test fills the form, answers the picture picker with
 * a PNG and waits for the success banner. It then opens the own gallery and both audit lists from
 * the ArtWorksActivity menu by index. The second test presses upload while each required field in
 * turn is empty or invalid, reads each validation banner, and finally asks the server whether
 * anything was stored. Both tests go through openUpload, which waits until the form has loaded.
 */
package com.briverix.reading.picture;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.AuditArtActivity;
import com.briverix.reading.activity.picture.AuditArtProcessedActivity;
import com.briverix.reading.activity.picture.PictureGalleryActivity;
import com.briverix.reading.activity.picture.UploadPictureGalleryActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A student uploads a work, then finds it in the own gallery and the audit lists. */
public class UploadTest extends PictureTestBase {

    @Test
    public void uploadedWorkIsInTheGalleryAndWaitsForAudit() throws Exception {
        ArtWorksActivity art = openGalleryAs("student");
        UploadPictureGalleryActivity upload = openUpload(art);
        // Campus, school and class are already filled for the signed-in student, so only the
        // teacher, type, picture and name are entered by hand.
        assertEquals("东校区", text(upload, R.id.upload_picture_campus_txt));
        assertEquals("中学段", text(upload, R.id.upload_picture_school_txt));
        assertEquals("三年级一班", text(upload, R.id.upload_picture_class_txt));
        upload.findViewById(R.id.upload_picture_tea_txt).performClick();
        // chooseTeacher searches for "王" and picks "王老师"; the field then shows that choice.
        chooseTeacher(upload, "王", "王老师");
        assertEquals("王老师", text(upload, R.id.upload_picture_tea_txt));
        ((Spinner) upload.findViewById(R.id.upload_picture_type_spinner)).setSelection(1);
        upload.findViewById(R.id.upload_picture_art_img).performClick();
        // The image tap starts the picker; the test takes that started intent and answers it with
        // a one-item PictureSelector result, as the picker itself would return it.
        Intent picker = shadowOf(upload).getNextStartedActivity();
        LocalMedia picked = new LocalMedia(pictureFile("banhua.png").getPath(), "image/png", PictureMimeType.ofImage());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(picked)));
        setText(upload, R.id.upload_picture_art_name_edit, "蝴蝶");
        upload.findViewById(R.id.upload_picture_upload_txt).performClick();
        // The upload reply arrives asynchronously, so the banner turning to "上传成功" is what marks
        // it as done.
        waitFor(() -> banner(upload).equals("上传成功"));

        // Menu index 1 opens the own gallery; openUpload uses index 0 and the audit list below
        // uses index 3.
        PictureGalleryActivity gallery = (PictureGalleryActivity) menu(art, 1);
        // Waiting on the type texts first ensures the rows have loaded before the names are read;
        // the new work "蝴蝶" is listed ahead of the earlier "树".
        waitForTexts(gallery.findViewById(R.id.picture_gallery_xrecycler), R.id.picture_gallery_type_txt, "国画", "线描");
        assertEquals(Arrays.asList("蝴蝶", "树"), texts(gallery.findViewById(R.id.picture_gallery_xrecycler), R.id.picture_gallery_art_name_txt));

        AuditArtActivity audit = (AuditArtActivity) menu(art, 3);
        waitForTexts(audit.findViewById(R.id.audit_art_xrecycler), R.id.audit_art_name_txt, "蝴蝶");
        // Only the new work is pending; the earlier "树" appears only under the processed tab,
        // together with its refusal reason.
        assertEquals(Arrays.asList("待审核"), texts(audit.findViewById(R.id.audit_art_xrecycler), R.id.audit_state_txt));
        audit.findViewById(R.id.audit_art_processed_txt).performClick();
        AuditArtProcessedActivity done = startNext(audit, AuditArtProcessedActivity.class);
        waitForTexts(done.findViewById(R.id.audit_art_processed_xrecycler), R.id.audit_art_name_txt, "树");
        assertEquals(Arrays.asList("拒绝理由:画面不完整"),
                texts(done.findViewById(R.id.audit_art_processed_xrecycler), R.id.audit_refuse_reason_txt));
    }

    @Test
    public void uploadRefusesAnEmptyOrLongNameAndAMissingPicture() throws Exception {
        ArtWorksActivity art = openGalleryAs("student");
        UploadPictureGalleryActivity upload = openUpload(art);
        EditText name = upload.findViewById(R.id.upload_picture_art_name_edit);
        upload.findViewById(R.id.upload_picture_upload_txt).performClick();
        // With nothing entered, the empty name is reported first.
        assertEquals("作品名字不能为空", banner(upload));
        // Eleven characters, one over the limit the next banner names.
        name.setText("一二三四五六七八九十一");
        upload.findViewById(R.id.upload_picture_upload_txt).performClick();
        assertEquals("作品名字不能超过10个字", banner(upload));
        // Exactly ten characters passes, and a teacher is chosen, so only the missing picture is
        // left to refuse.
        name.setText("一二三四五六七八九十");
        upload.findViewById(R.id.upload_picture_tea_layout).performClick();
        chooseTeacher(upload, "王", "王老师");
        upload.findViewById(R.id.upload_picture_upload_txt).performClick();
        assertEquals("请选择作品", banner(upload));
        // Student 2001 still has the single work that was there before, so none of the refused
        // presses stored anything.
        assertEquals(1, new org.json.JSONObject(post("/picturegallery/stuList", "stuId", "2001", "pageNo", "1"))
                .getJSONArray("data").length());
    }

    /** The upload screen from the menu, once it shows the student's own class and campus. */
    private UploadPictureGalleryActivity openUpload(ArtWorksActivity art) {
        UploadPictureGalleryActivity upload = (UploadPictureGalleryActivity) menu(art, 0);
        // The student's name appears only once the student's data has arrived, so the tests never
        // read or press an unloaded form.
        waitFor(() -> "李小明".equals(text(upload, R.id.upload_picture_stu_txt)));
        return upload;
    }
}
