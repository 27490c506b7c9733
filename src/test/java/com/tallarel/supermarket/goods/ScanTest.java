package com.tallarel.supermarket.goods;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.view.ScanResultDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ScanActivity: camera frames decoded with zxing, the goods of the code in ScanResultDialog. */
public class ScanTest extends ShopTestBase {

    private static final int W = 640;
    private static final int H = 480;
    /** The barcode of 可口可乐 330ml in the seed data. */
    private static final String COLA = "6954767410173";

    /**
     * A camera preview frame (NV21: the luminance plane, then the chroma plane at grey) of a white
     * scene with this EAN-13 barcode printed in the middle; upright, or turned a quarter.
     */
    static byte[] frame(String code, boolean turned) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (code != null) {
            int bw = turned ? 200 : 400;
            int bh = turned ? 400 : 200;
            BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, turned ? bh : bw, turned ? bw : bh);
            int left = (W - bw) / 2;
            int top = (H - bh) / 2;
            for (int y = 0; y < bh; y++) {
                for (int x = 0; x < bw; x++) {
                    boolean black = turned ? m.get(y, bw - 1 - x) : m.get(x, y);
                    if (black) {
                        nv21[(top + y) * W + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** The device camera the scan screen opened (Robolectric's camera shadow stands in for it). */
    private static Camera camera(ScanActivity scan) {
        return ReflectionHelpers.getField(scan, "camera");
    }

    /** The camera hands a preview frame to the screen. */
    private static void show(ScanActivity scan, byte[] frame) {
        shadowOf(camera(scan)).invokePreviewCallback(frame);
    }

    /**
     * The camera keeps sending this frame, as a camera held over a code does, until the condition
     * holds; frames that come while the screen is busy with an earlier one are dropped.
     */
    private static void scanUntil(ScanActivity scan, byte[] frame, Callable<Boolean> condition) {
        await(() -> {
            show(scan, frame);
            return condition.call();
        });
    }

    private static ScanResultDialog resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ScanResultDialog && d.isShowing() ? (ScanResultDialog) d : null;
    }

    @Test
    public void decodeReadsABarcodeEitherWayUp() throws Exception {
        assertEquals(COLA, ScanActivity.decode(frame(COLA, false), W, H));
        assertEquals(COLA, ScanActivity.decode(frame(COLA, true), W, H));
        assertNull(ScanActivity.decode(frame(null, false), W, H));
    }

    @Test
    public void scannedCodeShowsItsGoodsAndOpensTheDetail() throws Exception {
        login();
        ScanActivity scan = open(ScanActivity.class);
        assertEquals("扫一扫", ((TextView) scan.findViewById(R.id.textview_title)).getText().toString());
        show(scan, frame(COLA, false));
        await(() -> resultDialog() != null);
        ListView goods = resultDialog().findViewById(R.id.listview);
        await(() -> goods.getAdapter().getCount() == 1);
        View root = resultDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(texts(root).containsAll(Arrays.asList("商品列表", "可口可乐 330ml")));

        goods.performItemClick(goods.getChildAt(0), 0, 0);
        Intent detail = shadowOf(scan).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10001", detail.getStringExtra("itemid"));
        assertNull(resultDialog());

        // with the list closed the screen scans again
        scanUntil(scan, frame(COLA, true), () -> resultDialog() != null);
    }

    @Test
    public void frameWithoutCodeKeepsScanningAndUnknownCodeSaysSo() throws Exception {
        login();
        ScanActivity scan = open(ScanActivity.class);
        show(scan, frame(null, false));
        scanUntil(scan, frame("4006381333931", false), () -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(resultDialog());
    }

    @Test
    public void lightToggleAndBack() {
        login();
        ScanActivity scan = open(ScanActivity.class);
        TextView light = scan.findViewById(R.id.txt_light);
        assertEquals("开灯", light.getText().toString());
        // Robolectric's camera has no torch
        light.performClick();
        assertEquals("该设备不支持闪光灯", ShadowToast.getTextOfLatestToast());
        assertEquals("开灯", light.getText().toString());

        Camera.Parameters parameters = camera(scan).getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        light.performClick();
        assertEquals("关灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
        light.performClick();
        assertEquals("开灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
        scan.findViewById(R.id.button_back).performClick();
        assertTrue(scan.isFinishing());
    }
}
