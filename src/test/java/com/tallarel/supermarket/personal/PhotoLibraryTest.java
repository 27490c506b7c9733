package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.choiceimage.BaseGalleryActivity;
import com.selvirel.choiceimage.GalleryRemoveActivity;
import com.selvirel.choiceimage.GalleryUrlActivity;
import com.selvirel.choiceimage.PhotoGaidActivity;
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
import static org.junit.Assert.assertNull;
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
        // Four photos plus the camera cell make five cells.
        await(() -> cells.getAdapter().getCount() == 5);
        // the thread that loaded the photos has ended
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(PhotoGaidActivity.class.getName() + "$"))));
        // The counter reads picked/limit, and submit stays disabled while nothing is picked.
        assertEquals("0/2", count.getText().toString());
        assertFalse(grid.findViewById(R.id.submit).isEnabled());
        // cells 1..4 show the photos newest first
        Steps.tapItem(cells, 1);
        Steps.tapItem(cells, 3);
        assertEquals("2/2", count.getText().toString());
        // At the limit a further tap is refused and the count stays 2/2.
        Steps.tapItem(cells, 2);
        assertEquals("2/2", count.getText().toString());
        // Tapping a picked cell unpicks it. Cell 3 (photo index 1) stays picked, cell 4 (photo
        // index 0) is added after it, and the result order below is [index 1, index 0].
        Steps.tapItem(cells, 1);
        assertEquals("1/2", count.getText().toString());
        Steps.tapItem(cells, 4);
        assertEquals("2/2", count.getText().toString());
        grid.findViewById(R.id.submit).performClick();
        // deliver passes the grid's result to the chooser, which then finishes with the final
        // list.
        Steps.deliver(grid, chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // in the order they were tapped
        assertEquals(Arrays.asList(uri(photos.get(1)), uri(photos.get(0))), result.getParcelableArrayListExtra(AddImageActivity.RESULT_LIST_KEY));
        // The tag given to chooseMutoImages comes back unchanged, so a caller can match the result
        // to its request.
        assertEquals("shop", result.getStringExtra(AddImageActivity.REQUEST_TAG));
    }

    /** Picks the camera cell of a single choice: the camera is open and has written its picture. */
    private Activity cameraTaken() throws Exception {
        DevicePhotos.install(1);
        Activity host = open(Activity.class);
        AddImageActivity.chooseSingleImages(host);
        Activity chooser = next(host);
        Activity grid = next(chooser);
        GridView cells = grid.findViewById(R.id.base_list);
        // One photo plus the camera cell make two cells.
        await(() -> cells.getAdapter().getCount() == 2);
        Steps.tapItem(cells, 0);
        Steps.deliver(grid, chooser);
        // Instead of finishing, the chooser stays open and starts the capture intent.
        assertFalse(chooser.isFinishing());
        // Peeking leaves the intent queued, so callers can still take it with
        // getNextStartedActivity.
        Intent capture = shadowOf(chooser).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture where it was asked to
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(DevicePhotos.PNG);
        }
        return chooser;
    }

    @Test
    public void takeOneWithTheCamera() throws Exception {
        Activity chooser = cameraTaken();
        Intent capture = shadowOf(chooser).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Answering RESULT_OK to the capture intent makes the chooser finish with the output uri
        // as its only result.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(chooser.isFinishing());
        assertEquals(Arrays.asList(output), shadowOf(chooser).getResultIntent().getParcelableArrayListExtra(AddImageActivity.RESULT_LIST_KEY));
        assertTrue(new File(output.getPath()).length() > 0);
    }

    @Test
    public void aPhotoComesBackToThePageRebuiltWhileTheCameraWasOpen() throws Exception {
        Activity chooser = cameraTaken();
        Intent capture = shadowOf(chooser).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the system drops the page behind the camera and builds it again from its saved state
        Activity rebuilt = (Activity) controllerOf(chooser).recreate().get();
        // The result goes to the rebuilt instance, so the output uri asserted next must have
        // survived recreate().
        shadowOf(rebuilt).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(rebuilt.isFinishing());
        assertEquals(Arrays.asList(output), shadowOf(rebuilt).getResultIntent().getParcelableArrayListExtra(AddImageActivity.RESULT_LIST_KEY));
        // and the picker is not opened once more
        assertNull(shadowOf(rebuilt).getNextStartedActivity());
    }

    @Test
    public void pageThroughPickedPhotosAndRemove() throws Exception {
        List<File> photos = DevicePhotos.install(3);
        Uri a = uri(photos.get(0)), b = uri(photos.get(1)), c = uri(photos.get(2));
        Activity host = open(Activity.class);
        // The viewer opens at index 1 of three, so the title reads 2/3.
        GalleryRemoveActivity.show(host, 1, new ArrayList<>(Arrays.asList(a, b, c)), "shop");
        Activity gallery = next(host);
        TextView title = gallery.findViewById(R.id.txt_title);
        GalleryViewPager pager = gallery.findViewById(R.id.viewer);
        assertEquals("2/3", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
        // Deleting the last photo from position 2 moves to the new last page, index 1, and the
        // title becomes 2/2.
        gallery.findViewById(R.id.img_del).performClick();
        assertEquals("2/2", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        // back closes the viewer through finish()
        gallery.finish();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        // c is gone, and a and b remain in their original order.
        assertEquals(Arrays.asList(a, b), result.getParcelableArrayListExtra(BaseGalleryActivity.DATA_KEY));
        assertEquals("shop", result.getStringExtra(GalleryRemoveActivity.REQUEST_TAG));

        // removing the only photo closes the viewer with an empty list
        GalleryRemoveActivity.show(host, 0, new ArrayList<>(Arrays.asList(a)));
        Activity single = next(host);
        single.findViewById(R.id.img_del).performClick();
        assertTrue(single.isFinishing());
        assertTrue(shadowOf(single).getResultIntent().getParcelableArrayListExtra(BaseGalleryActivity.DATA_KEY).isEmpty());
    }

    @Test
    public void pageThroughWebImagesWithDots() {
        List<Uri> images = Arrays.asList(Uri.parse(server.getBaseUrl() + "/img/1.png"), Uri.parse(server.getBaseUrl() + "/img/2.png"),
                Uri.parse(server.getBaseUrl() + "/img/3.png"));
        Activity host = open(Activity.class);
        // The viewer starts at index 0, with the host's decor view passed as the view argument.
        GalleryUrlActivity.show(host, host.getWindow().getDecorView(), new ArrayList<>(images), 0);
        Activity gallery = next(host);
        LinearLayout dots = gallery.findViewById(R.id.linaer_index);
        GalleryViewPager pager = gallery.findViewById(R.id.viewer);
        // There is one dot per image.
        assertEquals(3, dots.getChildCount());
        assertDots(dots, 0);
        pager.setCurrentItem(2);
        assertDots(dots, 2);
        // the page of the third image, once it has come from the server
        ImageView page = (ImageView) pager.findViewWithTag(images.get(2));
        // getCreatedFromResId == -1 separates a bitmap decoded from the download from one built
        // from a resource, so the wait ends only once the real image is set.
        await(() -> page.getDrawable() instanceof BitmapDrawable && shadowOf(page.getDrawable()).getCreatedFromResId() == -1);
        // Tapping an image page closes the gallery.
        page.performClick();
        assertTrue(gallery.isFinishing());
    }

    /**
     * Checks each dot's drawable resource: only the selected index uses the selected dot, and
     * every other dot uses the unselected one.
     */
    private static void assertDots(LinearLayout dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == selected ? R.drawable.small_round_true : R.drawable.small_round_flase,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
