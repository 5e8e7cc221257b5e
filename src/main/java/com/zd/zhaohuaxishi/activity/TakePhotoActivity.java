/*
 * Shows a live Camera2 preview in a SurfaceView. When the preview is tapped, it takes one JPEG
 * still, hides the preview and shows the decoded photo. Control runs surfaceCreated → openCamera →
 * deviceCallback.onOpened → createPreviewSession → onConfigured, which stores the session and
 * starts the repeating preview. A tap then goes onClick → takePicture, and the frame comes back
 * through the ImageReader listener on the main thread. cameraDevice and captureSession are the
 * shared state: takePicture needs both set, and surfaceDestroyed tears down the device, the reader
 * and the camera thread that openCamera created.
 */
package com.zd.zhaohuaxishi.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zd.zhaohuaxishi.R;

import java.nio.ByteBuffer;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TakePhotoActivity extends BaseStatActivity implements View.OnClickListener {

    private CameraManager cameraManager;//摄像头管理器
    private String cameraId;//摄像头Id

    private SurfaceView previewView;//显示预览视图
    private ImageView photoView;//照相后的图片
    private SurfaceHolder previewHolder;

    private Handler mainHandler;//主线程Handler
    /**
     * Handler on the thread started in openCamera; session state callbacks, the repeating preview
     * and the still capture run on it, and surfaceDestroyed quits its looper.
     */
    private Handler cameraHandler;//相机线程Handler

    /**
     * Receives still captures only; the preview request never targets it.
     */
    private ImageReader imageReader;//图片读取器
    private CameraDevice cameraDevice;//获取 CameraDevice
    private CameraCaptureSession captureSession;//相机捕获会话，用于处理拍照和预览的工作


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_photo;
    }

    @Override
    protected void initData() {

    }

    /**
     * Finds the preview and photo views and waits for the preview surface to exist before opening
     * the camera, because both the preview request and the capture session use
     * previewHolder.getSurface().
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initViews() {
        photoView=(ImageView) findViewById(R.id.iv_show_camera2_activity);
        previewView=(SurfaceView) findViewById(R.id.surface_view_camera2_activity);
        previewView.setOnClickListener(this);
        previewHolder=previewView.getHolder();
        // Keeps the display awake while the preview surface is shown.
        previewHolder.setKeepScreenOn(true);
        previewHolder.addCallback(new SurfaceHolder.Callback(){

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //打开相机
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // 关闭相机
                if (cameraDevice != null) {
                    // Closing the device also ends its capture session, so no more frames are
                    // produced after this point.
                    cameraDevice.close();
                    cameraDevice = null;
                }
                // The next openCamera builds a new reader, so this one is closed here rather than
                // reused.
                imageReader.close();
                // quitSafely lets messages already due on the camera thread finish before the
                // thread ends; the next surfaceCreated starts a fresh thread.
                cameraHandler.getLooper().quitSafely();
            }
        });

    }

    // 打开相机
    private void openCamera() {
        // 创建处理相机状态的线程
        HandlerThread thread = new HandlerThread("Camera2");
        // A new HandlerThread is started each time the surface is created and quit when it is
        // destroyed; session and capture callbacks run on it.
        thread.start();
        cameraHandler = new Handler(thread.getLooper());

        // 创建主 Handler
        mainHandler = new Handler(getMainLooper());

        // 设置摄像头 ID
        cameraId = "0";

        // 设置捕获的照片分辨率为 1080x1920
        imageReader = ImageReader.newInstance(1080, 1920, ImageFormat.JPEG, 1);

        // 监听拍照结果
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // 拿到拍照照片数据
                cameraDevice.close();
                previewView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                Image image = reader.acquireNextImage();
                // A JPEG Image has a single plane whose buffer holds the whole compressed file,
                // not pixel rows.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                // The bytes are copied out first because the buffer is no longer valid once the
                // Image is closed on the next line.
                buffer.get(bytes);
                image.close();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);//转换为可读的bitmap
                // decodeByteArray gives null for bytes it cannot decode; the photo view is then
                // left visible but without a new image.
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            }
        }, mainHandler);
        // 获取摄像头管理
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            //打开摄像头
            cameraManager.openCamera(cameraId, deviceCallback, mainHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // No device is opened here, so cameraDevice stays null and takePicture ignores later
            // taps.
            Toast.makeText(this, "摄像头开启失败", Toast.LENGTH_SHORT).show();
        }
    }

    //监听摄像头开启结果
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            //摄像头开启 预览
            cameraDevice = camera;
            // A session of an earlier device is closed with it; this device's is set in onConfigured.
            captureSession = null;
            //开启预览
            createPreviewSession();

        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Closes the device passed in rather than the field, since onError can arrive in place
            // of onOpened, before the field was ever set.
            camera.close();
            cameraDevice = null;
            Toast.makeText(TakePhotoActivity.this, "摄像头开启失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a preview request aimed at the SurfaceView and opens one session over both the
     * preview and the reader surfaces. The reader is listed now because a session can only send
     * frames to the surfaces it was created with, and takePicture later reuses this session.
     */
    private void createPreviewSession() {
        try {
            // 创建预览需要的 CaptureRequest.Builder
            final CaptureRequest.Builder previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // 将 SurfaceView 的 surface 作为 CaptureRequest.Builder 的目标
            previewBuilder.addTarget(previewHolder.getSurface());

            // 创建相机捕获会话
            // 第一个参数是捕获数据的输出 Surface 列表
            // 第二个参数是 CameraCaptureSession 的状态回调接口，当它创建好后会回调 onConfigured 方法，在这里触发预览请求
            cameraDevice.createCaptureSession(Arrays.asList(previewHolder.getSurface(), imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed and cleared while the session was
                            // being configured; then the session is not stored and no preview
                            // starts.
                            if (cameraDevice != null) {
                                captureSession = session;
                                try {
                                    // 设置连续自动对焦
                                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    // 设置自动曝光
                                    previewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                                    // 创建捕获请求
                                    CaptureRequest previewRequest = previewBuilder.build();
                                    // 设置预览时连续捕获图像数据
                                    captureSession.setRepeatingRequest(previewRequest,
                                            null, cameraHandler);
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // captureSession stays null, so taps do nothing after a failed
                            // configuration.
                            Toast.makeText(TakePhotoActivity.this, "配置失败", Toast.LENGTH_SHORT).show();
                        }
                    }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the preview SurfaceView registers this listener, so any tap on the preview takes a
        // picture.
        takePicture();
    }


    /**
     * Maps display rotation to the JPEG_ORIENTATION value in degrees; for example a display at
     * ROTATION_90 gives 0 and ROTATION_0 gives 90. The values are fixed here, not read from the
     * camera's characteristics.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    private void takePicture() {
        // Clicks that arrive before onOpened has set the device, or before onConfigured has set
        // its session, are ignored.
        if (cameraDevice == null || captureSession == null) return;
        try {
            // 创建拍照需要的 CaptureRequest.Builder
            final CaptureRequest.Builder captureRequestBuilder;
            // The still template gets its own builder, so the preview request keeps running
            // unchanged on the same session.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // 将 imageReader 的 surface 作为 CaptureRequest.Builder 的目标
            captureRequestBuilder.addTarget(imageReader.getSurface());
            // 自动对焦
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // 自动曝光
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            // 获取设备方向
            int rotation = TakePhotoActivity.this.getWindowManager().getDefaultDisplay().getRotation();
            // 根据设备方向计算设置照片的方向
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientationMap.get(rotation));
            //拍照
            CaptureRequest captureRequest = captureRequestBuilder.build();
            //执行拍照
            captureSession.capture(captureRequest, null, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


}
