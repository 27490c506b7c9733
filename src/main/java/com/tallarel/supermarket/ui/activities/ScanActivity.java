/*
 * Opens the back camera while the screen is resumed and hands each preview frame to a single
 * background thread that looks for a barcode. Back on the main thread, a found code plays a beep
 * and starts a goods lookup. The busy flag gates the whole path. onPreviewFrame sets it, and it is
 * cleared only in three places: when a frame holds no code, two seconds after a lookup that
 * returns no goods, or when the result dialog is dismissed. Preview needs both an open camera and
 * a ready surface, so openCamera and surfaceCreated each start it if the other has already
 * happened. The camera is released in onPause, and the executor, pending callbacks, beep player
 * and dialog are cleaned up in onDestroy.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.view.MyToast;
import com.selvirel.scan.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.ScanResultDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 扫一扫：预览相机画面，从预览帧(NV21)中识别条码，用条码查询商品并在ScanResultDialog中列出，
 * 点击商品进入详情。没有识别出条码的帧被丢弃，继续扫描；结果框关闭后继续扫描。
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    // 没有查到商品时，过这么久才继续扫描，避免同一个条码反复查询
    private static final long RESCAN_DELAY = 2000;

    private SurfaceView preview_view;
    private TextView txt_light;
    private Camera camera;
    /**
     * The size of the preview frames as the camera delivers them, which is landscape. It is read
     * once in openCamera, and decode uses it to index the frame bytes.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. openCamera starts the preview only
     * while it is true.
     */
    private boolean hasSurface = false;
    /**
     * Changed only after setParameters has succeeded, so the button label matches the real torch
     * state.
     */
    private boolean lightOn = false;
    // 正在识别一帧或正在处理识别结果，此时到来的帧被丢弃
    private boolean busy = false;
    /**
     * A single thread, so at most one frame is decoded at a time.
     */
    private ExecutorService decodeExecutor;
    /**
     * Runs on the main looper. It brings decode results back to the main thread and holds the
     * delayed reset of busy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built on first use and reused, so its dismiss listener is attached only once.
     */
    private ScanResultDialog dialog;
    private MediaPlayer beepPlayer;

    public static void startScanActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_capture;
    }

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // onPreviewFrame uses the executor without a null check, so it must exist before any frame
        // arrives.
        decodeExecutor = Executors.newSingleThreadExecutor();
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        txt_light = (TextView) findViewById(R.id.txt_light);
        // 标题栏是include进来的activity_title(include1)
        ((TextView) findViewById(R.id.textview_title)).setText("扫一扫");
        findViewById(R.id.button_back).setOnClickListener(this);
        txt_light.setOnClickListener(this);
        preview_view.getHolder().addCallback(this);
        setLightText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released every time the screen leaves the foreground, with the torch
        // switched off first. onResume opens it again.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending decode results and the delayed busy reset, so none of them runs after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a running decode. Any later execute call throws
        // RejectedExecutionException, which onPreviewFrame catches.
        if (decodeExecutor != null) decodeExecutor.shutdownNow();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        } else if (v.getId() == R.id.txt_light) {
            switchLight(!lightOn);
        }
    }

    /**
     * 打开相机，开始接收预览帧；界面的Surface已经就绪时同时开始预览
     */
    private void openCamera() {
        // onResume may call this again while a camera is already held.
        if (camera != null) return;
        try {
            camera = Camera.open();
            // Camera.open() returns null when there is no back camera. Throwing here sends that
            // case into the same catch as a permission failure.
            if (camera == null) throw new RuntimeException("no back camera");
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where the camera supports it; otherwise the default
            // focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // 竖屏显示，预览帧本身仍是横向的，识别时两个方向都试
            camera.setDisplayOrientation(90);
            // Frames are delivered on the thread that opened the camera, which is the main thread
            // here. That is why busy needs no locking.
            camera.setPreviewCallback(this);
            if (hasSurface) startPreview(preview_view.getHolder());
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Releases a camera that was only partly set up before the screen closes.
            closeCamera();
            MyToast.showBottom("无法打开相机，请检查相机权限");
            finish();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // surfaceCreated can arrive while no camera is open; openCamera starts the preview later
        // in that case.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Turning the torch off here leaves lightOn false and the label at "开灯" when the
            // camera reopens.
            if (lightOn) switchLight(false);
            // The callback is removed before stopping, so no frame reaches a camera that is about
            // to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 通过Camera.Parameters打开或关闭闪光灯(常亮)
     */
    private void switchLight(boolean on) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // The torch is refused only when a support list exists and does not include it. A null
            // list still tries, and a failure lands in the catch. Switching off is never checked.
            if (on && flashModes != null && !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                MyToast.showBottom("该设备不支持闪光灯");
                return;
            }
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            lightOn = on;
        } catch (RuntimeException e) {
            e.printStackTrace();
            MyToast.showBottom("无法打开闪光灯");
        }
        setLightText();
    }

    private void setLightText() {
        txt_light.setText(lightOn ? "关灯" : "开灯");
        txt_light.setSelected(lightOn);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated restarting a preview that is already running.
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧预览画面。识别在后台线程进行，正在识别或正在显示结果时丢弃新的帧。
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames arriving while one is being decoded or its result is being handled are dropped
        // here.
        if (busy || camera == null || data == null) return;
        busy = true;
        // Copied into finals so the worker thread decodes with this frame's size.
        final int width = previewWidth;
        final int height = previewHeight;
        try {
            decodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String code = decode(data, width, height);
                    // onDecoded touches busy and the UI, so the result is posted to the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(code);
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            // 页面已关闭
        }
    }

    private void onDecoded(String code) {
        // If the screen is finishing, busy is left true so no further frame is processed.
        if (isFinishing()) return;
        if (code == null) {
            // 这一帧没有条码，继续扫描
            busy = false;
            return;
        }
        // busy stays true for the whole lookup, so the same code is not queried again meanwhile.
        playBeep();
        requestGoods(code);
    }

    /**
     * 按条码查询商品：getGoodsList带上code字段
     */
    private void requestGoods(String code) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("code", code);
        // Asks for the first page of at most 20 goods matching the code.
        map.put("offset", "0");
        map.put("pagesize", String.valueOf(20));
        RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (isFinishing()) return;
                List<Goods> list = null;
                if (response.isFlag()) {
                    list = JSON.parseArray(response.getJson(), Goods.class);
                }
                if (list == null || list.isEmpty()) {
                    // 请求失败时RequestUtil已经提示过
                    if (response.isFlag()) MyToast.showBottom("未找到该商品");
                    // Waiting RESCAN_DELAY (2000 ms) before clearing busy means a code held in
                    // view is queried at most about every two seconds.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                        }
                    }, RESCAN_DELAY);
                    return;
                }
                // Copied into an ArrayList because the dialog's setData takes one.
                showResult(new ArrayList<Goods>(list));
            }
        }, null);
    }

    private void showResult(ArrayList<Goods> goodses) {
        if (dialog == null) {
            dialog = new ScanResultDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // 关闭结果框后继续扫描
                    busy = false;
                }
            });
        }
        // 列表在对话框onCreate中创建，所以先show再setData
        dialog.show();
        dialog.setData(goodses);
    }

    private void playBeep() {
        try {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The beep plays only in normal ringer mode; silent and vibrate modes skip it.
            if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
            // MediaPlayer.create returns null on failure, so creation is simply tried again on the
            // next beep.
            if (beepPlayer == null) beepPlayer = MediaPlayer.create(this, R.raw.beep);
            if (beepPlayer != null) {
                // Rewinds the player so each beep starts from the beginning.
                beepPlayer.seekTo(0);
                beepPlayer.start();
            }
        } catch (Exception e) {
            // 没有提示音不影响扫描
            e.printStackTrace();
        }
    }

    /**
     * 从一帧NV21(YUV420SP)预览数据中识别条码，先按原方向，再按旋转90度后识别。
     *
     * @return 条码内容，没有条码时返回null
     */
    public static String decode(byte[] data, int width, int height) {
        // An NV21 frame starts with a width*height luminance plane, and only that plane is read.
        // For example, 640x480 needs 307200 bytes of the 460800 in the frame, and a shorter array
        // is rejected.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) return null;
        // A new reader per call keeps this static method free of shared state between calls.
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes the search slower but more thorough. The character set guides how
        // byte-mode text is turned into a string.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        Result result = decode(reader, data, width, height);
        if (result == null) {
            // 竖着拿手机时条码在帧里是竖向的，把亮度平面顺时针旋转90度再试
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height-1-y of an image height pixels
                    // wide, which is a clockwise turn. With width 4 and height 3, the top-left
                    // pixel (0,0) goes to index 0*3+2 = 2, the top-right corner.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height are swapped for the rotated plane. Only luminance was copied, which
            // is all PlanarYUVLuminanceSource reads.
            result = decode(reader, rotated, height, width);
        }
        return result == null ? null : result.getText();
    }

    private static Result decode(MultiFormatReader reader, byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set earlier, unlike decode(image), which clears
            // them.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A failed read, such as no code found or a bad checksum, counts as no result.
            return null;
        } finally {
            // Resetting in finally leaves the reader clean for the rotated attempt.
            reader.reset();
        }
    }
}
