/*
 * Follows a change of the head photo from end to end. Two device photos are installed, the head
 * image opens the chooser and its grid, one photo is tapped, and Steps.deliver passes each result
 * back from grid to chooser to the main screen. The test then checks the picked file uri on the
 * logged-in user, waits for the server to store an uploaded copy with identical bytes, and waits
 * until the image view holds a 200-pixel drawable.
 */
package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.choiceimage.PhotoGaidActivity;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeadImageTest extends ShopTestBase {

    @Test
    public void pickedPhotoBecomesTheHead() throws Exception {
        List<File> photos = DevicePhotos.install(2);
        Activity main = login();
        View centre = Steps.openPersonalCenter(main);
        await(() -> texts(centre).contains("张三"));
        ImageView head = centre.findViewById(R.id.img_head);
        head.performClick();
        Activity chooser = next(main);
        assertTrue(chooser instanceof AddImageActivity);
        Activity grid = next(chooser);
        assertTrue(grid instanceof PhotoGaidActivity);
        GridView gridView = grid.findViewById(com.selvirel.choiceimage.R.id.base_list);
        // Two photos plus the camera cell make three grid items.
        await(() -> gridView.getAdapter().getCount() == 3);
        // newest first, after the camera cell
        Steps.tapItem(gridView, 1);
        // A single pick finishes the grid at once, with no submit step.
        assertTrue(grid.isFinishing());
        Steps.deliver(grid, chooser);
        assertTrue(chooser.isFinishing());
        Steps.deliver(chooser, main);
        String picked = "file://" + photos.get(1).getAbsolutePath();
        assertEquals(picked, MyApplication.getUser_2().getUserInfo().getHead().toString());
        // The upload runs asynchronously, so the server's user record is polled until its head
        // points under /img/upload/.
        await(() -> Steps.serverUser(server).getAsJsonObject("userinfo").get("head").getAsString().contains("/img/upload/"));
        String stored = Steps.serverUser(server).getAsJsonObject("userinfo").get("head").getAsString();
        try (InputStream in = new URL(stored).openStream()) {
            // The byte comparison can tell the photos apart because install writes each file's
            // name after the PNG data.
            assertArrayEquals(Files.readAllBytes(photos.get(1).toPath()), in.readAllBytes());
        }
        // Picasso clears the view when it starts and sets the circled 200 px head when it is done
        await(() -> {
            Steps.tick();
            return head.getDrawable() != null;
        });
        assertEquals(200, head.getDrawable().getIntrinsicWidth());
    }
}
