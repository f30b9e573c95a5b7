// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no
// registry here serves: it shows the picture behind a Uri (turned as its EXIF says), rotates it,
// lets a crop window be dragged over it while the crop overlay shows, and saves the crop (the whole
// picture when no window was drawn) in the given format and quality to a file Uri. Decoding and saving
// run on a worker thread; results come back on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {

    /**
     * One worker, so a save asked for after a load runs after it.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ProgressBar progressBar;

    private OnCropImageCompleteListener onCropImageCompleteListener;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean loading;
    private boolean saving;
    private Runnable afterLoad;

    private Bitmap bitmap;
    private int rotation;

    /**
     * Bitmap pixels to the rotated picture (rotated, then moved to start at 0, 0).
     */
    private final Matrix rotateMatrix = new Matrix();
    private float rotatedWidth;
    private float rotatedHeight;
    /**
     * Rotated picture to view: scaled to fit and centred.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    /**
     * The crop window in rotated picture coordinates; null crops the whole picture.
     */
    private RectF cropWindow;
    private float downX;
    private float downY;

    /**
     * XML attributes set no crop options here, while the library reads its crop settings from
     * attrs.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Without the overlay the window is neither drawn nor draggable.
     */
    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    /**
     * The progress bar shows while a picture loads or a crop saves, if this is on (the default).
     */
    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        updateProgressBar();
    }

    /**
     * Turns the picture clockwise by degrees; a crop window turns with it. Nothing happens before
     * a picture has loaded.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        RectF window = cropWindow;
        Matrix toBitmap = new Matrix();
        rotateMatrix.invert(toBitmap);
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        updateMatrix();
        if (window != null) {
            toBitmap.mapRect(window);
            rotateMatrix.mapRect(window);
        }
    }

    /**
     * Decodes the picture on the worker thread and shows it. The EXIF turn becomes the starting
     * rotation, and the crop window is cleared.
     */
    public void setImageUriAsync(final Uri uri) {
        loading = true;
        updateProgressBar();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                int degrees = 0;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    // This decodes the picture at full size, where the library samples large
                    // pictures down.
                    decoded = BitmapFactory.decodeStream(in);
                    in.close();
                    in = getContext().getContentResolver().openInputStream(uri);
                    degrees = new ExifInterface(in).getRotationDegrees();
                    in.close();
                } catch (Exception e) {
                    Log.e("CropImageView", "Failed to load " + uri, e);
                }
                final Bitmap result = decoded;
                final int resultDegrees = degrees;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        bitmap = result;
                        rotation = resultDegrees;
                        cropWindow = null;
                        updateMatrix();
                        updateProgressBar();
                        Runnable pending = afterLoad;
                        afterLoad = null;
                        if (pending != null) {
                            pending.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cuts the crop window (or the whole picture) out of the rotated picture and writes it to the
     * file behind uri in the given format and quality on the worker thread, then calls the listener
     * on the main thread. A save asked for while a picture loads waits for it; with no picture at
     * all the listener gets an error.
     */
    public void saveCroppedImageAsync(final Uri uri, final Bitmap.CompressFormat format, final int quality) {
        if (loading) {
            afterLoad = new Runnable() {
                @Override
                public void run() {
                    saveCroppedImageAsync(uri, format, quality);
                }
            };
            return;
        }
        final Bitmap source = bitmap;
        final int degrees = rotation;
        final float[] points;
        final Rect cropRect = new Rect();
        if (source != null) {
            RectF window = cropWindow != null ? new RectF(cropWindow) : new RectF(0, 0, rotatedWidth, rotatedHeight);
            Matrix toBitmap = new Matrix();
            rotateMatrix.invert(toBitmap);
            points = new float[]{window.left, window.top, window.right, window.top,
                    window.right, window.bottom, window.left, window.bottom};
            toBitmap.mapPoints(points);
            toBitmap.mapRect(window);
            window.round(cropRect);
            cropRect.intersect(0, 0, source.getWidth(), source.getHeight());
        } else {
            points = new float[8];
        }
        saving = true;
        updateProgressBar();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No picture to crop");
                    }
                    Matrix rotate = new Matrix();
                    rotate.setRotate(degrees);
                    Bitmap cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height(), rotate, true);
                    // Only file Uris work here, since only the Uri's path is opened; the library
                    // writes through the content resolver, so content Uris work too.
                    OutputStream out = new FileOutputStream(uri.getPath());
                    try {
                        cropped.compress(format, quality, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(error, points, cropRect, degrees);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        updateProgressBar();
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        });
    }

    private void updateProgressBar() {
        progressBar.setVisibility(showProgressBar && (loading || saving) ? VISIBLE : INVISIBLE);
    }

    private void updateMatrix() {
        if (bitmap == null) {
            invalidate();
            return;
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotateMatrix.setRotate(rotation);
        rotateMatrix.mapRect(bounds);
        rotateMatrix.postTranslate(-bounds.left, -bounds.top);
        rotatedWidth = bounds.width();
        rotatedHeight = bounds.height();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.max(0, Math.min(width / rotatedWidth, height / rotatedHeight));
        offsetX = getPaddingLeft() + (width - rotatedWidth * scale) / 2;
        offsetY = getPaddingTop() + (height - rotatedHeight * scale) / 2;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix(rotateMatrix);
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!showCropOverlay) {
            return;
        }
        RectF image = new RectF(offsetX, offsetY, offsetX + rotatedWidth * scale, offsetY + rotatedHeight * scale);
        RectF window = cropWindow == null ? image : new RectF(offsetX + cropWindow.left * scale,
                offsetY + cropWindow.top * scale, offsetX + cropWindow.right * scale, offsetY + cropWindow.bottom * scale);
        // Dim the picture outside the window, then outline the window.
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, window.top, overlayPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, overlayPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, overlayPaint);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        overlayPaint.setColor(Color.WHITE);
        canvas.drawRect(window, overlayPaint);
    }

    /**
     * Dragging over the picture draws the crop window from where the finger went down; a tap
     * (an empty window) goes back to the whole picture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each drag here draws a new window, while the library shows a window from the start and
        // resizes it by its edges and corners.
        if (!showCropOverlay || bitmap == null || scale <= 0) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0, Math.min(rotatedWidth, (event.getX() - offsetX) / scale));
        float y = Math.max(0, Math.min(rotatedHeight, (event.getY() - offsetY) / scale));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                RectF window = new RectF(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                cropWindow = window.width() < 1 || window.height() < 1 ? null : window;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The outcome of saveCroppedImageAsync: the error (null on success), the crop window's
     * corners as shown (top-left, top-right, bottom-right, bottom-left) in the picture's pixels,
     * their bounding rect there, and the rotation applied.
     */
    public static class CropResult {
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;

        CropResult(Exception error, float[] cropPoints, Rect cropRect, int rotation) {
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }
    }
}
