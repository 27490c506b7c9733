/*
 * Drives the feedback screen end to end. openContact logs in and opens it. pick walks the photo
 * chooser chain: the grid's last cell starts AddImageActivity, that activity's own gallery request
 * is answered with a file URI, and its result is handed back to the feedback screen. submit types
 * text and taps send. The tests then read what the server received: the trimmed text, and
 * comma-joined image URLs whose downloads match the picked bytes, with the form reset afterwards.
 * For blank text or an unreadable file, they check that nothing was posted and the form is kept.
 */
package com.tallarel.supermarket.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.selvirel.choiceimage.AddImageActivity;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.ContactCompanyActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback to the company (opened by its intent only): text and photos, uploaded, then posted. */
public class ContactCompanyTest extends ShopTestBase {
    private ContactCompanyActivity contact;
    private GridView grid;

    private void openContact() {
        login();
        contact = open(ContactCompanyActivity.class);
        grid = contact.findViewById(R.id.gridView);
    }

    /** A small image file in the app's cache, as the gallery would have it. */
    private static File image(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Taps the add cell and picks this file in the photo library (the gallery itself is a device). */
    private void pick(File file) {
        idle();
        // The add cell is always the grid's last item, so its position is the count minus one;
        // with no photos the grid holds only that cell, and each picked photo adds one, so two
        // photos give a count of 3.
        int last = grid.getAdapter().getCount() - 1;
        // getChildAt counts laid-out children, which matches the adapter position here because all
        // cells fit; idle() above lets the grid lay out its latest items first.
        grid.performItemClick(grid.getChildAt(last), last, last);
        ShadowActivity.IntentForResult library = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals(AddImageActivity.REQUEST_ADDIMAGE, library.requestCode);
        AddImageActivity add = open(AddImageActivity.class, library.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        // The gallery is not an activity in this run, so its answer is injected: RESULT_OK with
        // the file's URI under the single-choice key, after which AddImageActivity finishes.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra(AddImageActivity.CHOOSE_RESULT_DATA_SINGLE_KEY, Uri.fromFile(file)));
        assertTrue(add.isFinishing());
        // AddImageActivity's own result code and intent are forwarded, so the feedback screen
        // receives exactly what the chooser returned.
        shadowOf(contact).receiveResult(library.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private void submit(String text) {
        ((EditText) contact.findViewById(R.id.edit_content)).setText(text);
        contact.findViewById(R.id.btn_click).performClick();
    }

    @Test
    public void textAndPhotosArePostedAfterTheUploads() throws Exception {
        openContact();
        byte[] first = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        byte[] second = {(byte) 0xff, (byte) 0xd8, 4, 5};
        pick(image("a.jpg", first));
        pick(image("b.jpg", second));
        assertEquals(3, grid.getAdapter().getCount());

        submit("  希望增加送货时段  ");
        awaitToast("反馈成功");
        JsonArray posted = server.getFeedbacks();
        assertEquals(1, posted.size());
        assertEquals("希望增加送货时段", posted.get(0).getAsJsonObject().get("content").getAsString());
        // The server keeps the images as one comma-separated string of URLs, in the order the
        // photos were picked.
        String[] images = posted.get(0).getAsJsonObject().get("images").getAsString().split(",");
        assertEquals(2, images.length);
        assertArrayEquals(first, download(images[0]));
        assertArrayEquals(second, download(images[1]));
        assertEquals("", ((EditText) contact.findViewById(R.id.edit_content)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void emptyTextOrAFailedUploadPostsNothing() throws Exception {
        openContact();
        submit("   ");
        awaitToast("反馈内容不能为空");

        pick(image("c.jpg", new byte[]{1}));
        // This file is never written, so its upload fails; the readable photo picked before it
        // still counts, which is why the grid then holds 3 cells.
        pick(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        submit("图片坏了");
        awaitToast("上传图片出错");
        assertEquals(0, server.getFeedbacks().size());
        assertEquals("图片坏了", ((EditText) contact.findViewById(R.id.edit_content)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return IOUtils.toByteArray(in);
        }
    }
}
