/*
 * Screen that loads the image named by a CropOption, lets the user rotate and crop it, and writes
 * the cropped JPEG to external storage. onCreate rebuilds the options from the Intent bundle and
 * styles the status bar, then initView wires the buttons and calls loadImage; Glide fetches the
 * source as a File and showCropImage hands it to the CropImageView. Done runs saveCropImage, whose
 * asynchronous result comes back through onCropImageComplete and is reported through
 * Crop.onClickDone. Resume asks the listener for a new image, which later calls onResumeSuccess or
 * onResumeError to reload or report failure.
 */
package com.sh.flutter.plugins.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Field;

public class CropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {

    // View
    Toolbar toolbar;
    View cancelBtn;
    View doneBtn;
    TextView titleTV;
    CropImageView cropImageView;
    View rotateTV;
    View loadingView;
    View resumeView;
    ProgressBar resumeLoadingbar;
    /**
     * Gates Done and Rotate: false until Glide delivers the source file, so Done shows a loading
     * toast and Rotate is ignored.
     */
    private boolean imageLoadSuccess = false;
    private boolean isSaving = false;
    /**
     * Target of the current save; onCropImageComplete reports its path, so it is assigned before
     * saveCroppedImageAsync starts.
     */
    private File saveFile;

    // Data
    CropOption cropOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bundle that Crop.startCrop stored under the "option" key.
        Bundle cropBundle = getIntent().getBundleExtra("option");
        cropOption = CropOption.option(cropBundle);
        // Runs before initView, which overrides the transparent status bar colour set here when a
        // toolbar colour is given.
        setUpStatusBar();
        setContentView(R.layout.crop_layout);
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolBar);
        titleTV = findViewById(R.id.titleTV);
        resumeView = findViewById(R.id.resumeBtn);
        loadingView = findViewById(R.id.loadingView);
        cropImageView =  findViewById(R.id.cropImageView);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtn = findViewById(R.id.doneBtn);
        rotateTV = findViewById(R.id.rotateTV);

        // Results of saveCroppedImageAsync arrive in onCropImageComplete through this listener.
        cropImageView.setOnCropImageCompleteListener(this);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.onClickCancel(CropActivity.this);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageLoadSuccess) {
                    // 保存裁剪的图片
                    saveCropImage();
                } else {
                    Toast.makeText(CropActivity.this,"图片加载中",Toast.LENGTH_LONG).show();
                }
            }
        });

        rotateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLoadSuccess) {
                    // Each tap adds 90 degrees; the total rotation is later reported from the crop
                    // result.
                    cropImageView.rotateImage(90);
                }
            }
        });


        resumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay stays up until the listener calls onResumeSuccess or
                // onResumeError.
                showProgressBar();
                Crop.onClickResume(CropActivity.this);
            }
        });

        if(cropOption.title != null) {
            titleTV.setText(cropOption.title);
        }
        if(cropOption.titleColor != null) {
            // Color.parseColor expects a form such as "#RRGGBB" and throws
            // IllegalArgumentException on a string it cannot parse.
            titleTV.setTextColor(Color.parseColor(cropOption.titleColor));
        }
        if(cropOption.toolBarColor != null) {
            toolbar.setBackgroundColor(Color.parseColor(cropOption.toolBarColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and above the status bar takes the toolbar colour, replacing the
                // transparent colour from setUpStatusBar.
                getWindow().setStatusBarColor(Color.parseColor(cropOption.toolBarColor));
            }
        }
        if(!cropOption.showResume) {
            // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
            // shift.
            resumeView.setVisibility(View.INVISIBLE);
        }
        if(!cropOption.showCrop) {
            cropImageView.setShowCropOverlay(false);
        }
        if(!cropOption.showRotate) {
            rotateTV.setVisibility(View.INVISIBLE);
        }

        loadImage();

    }


    private void loadImage() {

        // Without a path nothing is requested, so the loading view stays visible and
        // imageLoadSuccess stays false.
        if(cropOption.imagePath != null) {
            // 加载图片
            Glide.with(this)
                    .asFile()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .load(cropOption.imagePath)
                    .into(new CustomTarget<File>() {
                        // With asFile and DATA disk caching, the File delivered here may be
                        // Glide's cached copy of the source data.
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            showCropImage(resource);
                        }
                        // Nothing from the resource is held, so there is nothing to release when
                        // the target is cleared.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

    }

    private void showCropImage(File file) {
        loadingView.setVisibility(View.INVISIBLE);
        imageLoadSuccess = true;
        // Uri.fromFile gives a file URI that CropImageView decodes asynchronously.
        cropImageView.setImageUriAsync(Uri.fromFile(file));
    }

    private void setUpStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays the content out behind the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS below
            // lets setStatusBarColor take effect.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置为透明颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Requests dark status bar icons; the call only acts on API 23 and above.
        setStatusBarLightMode(true);
        setStatusTransparent();
    }


    /**
     * 状态栏字体颜色
     *
     * @param dark true为深色, false为白色
     */
    @SuppressWarnings("deprecation")
    public void setStatusBarLightMode(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // Keeps the other visibility bits and only sets or clears LIGHT_STATUS_BAR, e.g.
                // the 0x500 from setUpStatusBar (LAYOUT_FULLSCREEN 0x400 | LAYOUT_STABLE 0x100)
                // becomes 0x2500 when dark is true.
                decorView.setSystemUiVisibility(dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 通过反射去掉状态栏的半透明遮罩
     */
    private void setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Class decorViewClazz;
            try {
                // Uses a hidden platform class and field by reflection; if either is absent, the
                // exception is caught and nothing changes.
                decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {

            }
        }
    }


    /**
     * Set when a save starts; onCropImageComplete logs the elapsed milliseconds.
     */
    long startTime = 0;
    private void saveCropImage() {
        startTime = System.currentTimeMillis();
        // 保存裁剪的图片
        File filePath = createCropImagePath(this);
        // A null directory means external storage is not mounted, which the toast reports as
        // insufficient storage.
        if(filePath != null) {
            // Repeated Done taps while a save is running are ignored; a failed save clears isSaving
            // so Done can be tapped again.
            if(isSaving) {
                return;
            }
            isSaving = true;
            // The millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            String fileName = "/crop_img_"+System.currentTimeMillis() + ".jpg";
            saveFile = new File(filePath,fileName);
            saveFile.deleteOnExit();
            Uri uri = Uri.fromFile(saveFile);
            cropImageView.setShowProgressBar(true);
            // Writes JPEG at quality 90 to the target URI; the spinner set just above covers the
            // asynchronous save.
            cropImageView.saveCroppedImageAsync(uri, Bitmap.CompressFormat.JPEG, 90);
        } else {
            Toast.makeText(this,"存储空间不足",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns null when external storage is not mounted; callers must check.
     */
    public static File createCropImagePath(Context context) {
        return createFilePath(context,"/crop");
    }

    private static File createFilePath(Context context,String postPath) {

        File filePath = null;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // Builds <external storage>/<package name>/download/crop, e.g.
            // /storage/emulated/0/com.example.app/download/crop.
            String path = Environment.getExternalStorageDirectory() + "/"
                    + context.getPackageName()+"/download"+ postPath;

            filePath = new File(path);
            if (!filePath.exists()) {
                // Missing parent directories are created along with the leaf.
                filePath.mkdirs();
            }
        }

        return filePath;
    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
        if(result.getError() == null) {

            // x and y are the first crop point's coordinates, truncated to int.
            int x = (int)result.getCropPoints()[0];
            int y = (int) result.getCropPoints()[1];
            // Width and height come from the crop rectangle, e.g. left 10 and right 310 give w =
            // 300.
            int w = result.getCropRect().right - result.getCropRect().left;
            int h = result.getCropRect().bottom - result.getCropRect().top;

            CropRect cropRect = new CropRect();
            cropRect.x = x;
            cropRect.y = y;
            cropRect.width = w;
            cropRect.height = h;

            // Reports the saved file path, the rectangle and the image rotation in degrees;
            // isSaving stays set on this path.
            Crop.onClickDone(this, saveFile.getPath(),cropRect,result.getRotation());

            Log.e("Crop","裁剪图片耗时:"+(System.currentTimeMillis()-startTime));

        } else {
            isSaving = false;
            // The screen stays open so the user can try again.
            Toast.makeText(this,"操作失败",Toast.LENGTH_LONG).show();
        }
    }

    public void onResumeSuccess(String filePath) {
        // A null cropImageView means initView has not run, and the new path is then dropped.
        if(cropImageView != null) {
            dissmissProgressBar();
            // 加载图片
            cropOption.imagePath = filePath;
            // Replacing imagePath means a later Done crops the new image.
            loadImage();
        }
    }

    public void onResumeError() {
        // Hides the overlay that showProgressBar put up for the Resume request.
        dissmissProgressBar();
        Toast.makeText(this,"操作失败,请重试",Toast.LENGTH_LONG).show();
    }

    public void showProgressBar() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void dissmissProgressBar() {
        // The null check lets this run even before initView has found the view.
        if(loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }
}
