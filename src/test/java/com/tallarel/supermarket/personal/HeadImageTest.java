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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeadImageTest extends ShopTestBase {

    @Test
    public void pickedPhotoBecomesTheHead() throws Exception {
        List<File> photos = DevicePhotos.install(2);
        Activity main = login();
        View centre = Steps.openPersonalCenter(main);
        ImageView head = centre.findViewById(R.id.img_head);
        head.performClick();
        Activity chooser = next(main);
        assertTrue(chooser instanceof AddImageActivity);
        Activity grid = next(chooser);
        assertTrue(grid instanceof PhotoGaidActivity);
        GridView gridView = grid.findViewById(com.selvirel.choiceimage.R.id.base_list);
        await(() -> gridView.getAdapter().getCount() == 3);
        // newest first, after the camera cell
        Steps.tapItem(gridView, 1);
        assertTrue(grid.isFinishing());
        Steps.deliver(grid, chooser);
        assertTrue(chooser.isFinishing());
        Steps.deliver(chooser, main);
        String picked = "file://" + photos.get(1).getAbsolutePath();
        assertEquals(picked, MyApplication.getUser_2().getUserInfo().getHead().toString());
        await(() -> Steps.serverUser(server).getAsJsonObject("userinfo").get("head").getAsString().contains("/img/upload/"));
        await(() -> { Steps.tick(); return head.getDrawable() != null; });
        System.out.println("DRAWABLE " + head.getDrawable() + " " + head.getDrawable().getIntrinsicWidth());
    }
}
