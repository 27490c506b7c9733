package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.choiceimage.BaseGalleryActivity;
import com.selvirel.choiceimage.GalleryRemoveActivity;
import com.selvirel.choiceimage.GalleryUrlActivity;
import com.selvirel.choiceimage.R;
import com.selvirel.choiceimage.view.touchgallery.GalleryWidget.GalleryViewPager;
import com.tallarel.supermarket.ShopTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo library com.selvirel.choiceimage, started from a plain screen as its callers start it. */
public class PhotoLibraryTest extends ShopTestBase {

    private static Uri uri(File f) {
        return Uri.parse("file://" + f.getAbsolutePath());
    }

    @Test
    public void pickSeveralWithinTheLimit() throws Exception {
        List<File> photos = DevicePhotos.install(4);
        Activity host = open(Activity.class);
        AddImageActivity.chooseMutoImages(host, 2, "shop");
        Activity chooser = next(host);
        Activity grid = next(chooser);
        GridView cells = grid.findViewById(R.id.base_list);
        TextView count = grid.findViewById(R.id.count);
        await(() -> cells.getAdapter().getCount() == 5);
        assertEquals("0/2", count.getText().toString());
        assertFalse(grid.findViewById(R.id.submit).isEnabled());
        // cells 1..4 show the photos newest first
        Steps.tapItem(cells, 1);
        Steps.tapItem(cells, 3);
        assertEquals("2/2", count.getText().toString());
        Steps.tapItem(cells, 2);
        assertEquals("2/2", count.getText().toString());
        Steps.tapItem(cells, 1);
        assertEquals("1/2", count.getText().toString());
        Steps.tapItem(cells, 4);
        assertEquals("2/2", count.getText().toString());
        grid.findViewById(R.id.submit).performClick();
        Steps.deliver(grid, chooser);
        Steps.deliver(chooser, host);
        Intent result = shadowOf(host).getResultIntent() == null ? null : null;
        System.out.println("RESULT " + result);
    }
}
