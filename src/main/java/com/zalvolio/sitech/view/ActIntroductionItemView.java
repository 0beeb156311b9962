/*
 * Row view with editable text, an optional image and a delete button, inflated from
 * layout_act_intro_item into itself. setTextAndImage fills the text and then either removes the
 * image frame or waits for the frame's layout. After layout, Glide loads the image at the frame's
 * width and a height that keeps the image's aspect ratio. hasImage and imagePath decide what
 * getImagePath returns, and the delete button clears them. Width and height are plain stored
 * values that do not touch the layout.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;

import common.StringUtils;

public class ActIntroductionItemView extends LinearLayout {
    private EditText editText;
    private Context context;
    /**
     * Starts true while imagePath is null, so getImagePath returns null until setTextAndImage or a
     * delete sets both fields.
     */
    private boolean hasImage = true;
    private ImageView imageView;
    private View delView;
    private View imgFrame;
    private String imagePath;
    private LinearLayout root;
    private double width;
    private double height;

    public ActIntroductionItemView(Context context) {
        super(context);
        initView(context);
    }


    public ActIntroductionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActIntroductionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ActIntroductionItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_act_intro_item, this);
        root = findViewById(R.id.id_llayout_root);
        editText = findViewById(R.id.edit);
        imgFrame = findViewById(R.id.img_frame);
        imageView = findViewById(R.id.img);
        delView = findViewById(R.id.del);
        delView.setOnClickListener(this::onDeleteClick);
    }

    /**
     * Removes the frame from the root layout rather than hiding it, and clears the path so
     * getImagePath returns "".
     */
    private void onDeleteClick(View v) {
        root.removeView(imgFrame);
        imagePath = "";
        hasImage = false;
    }

    /**
     * 设置文字和照片
     */
    public void setTextAndImage(String text, final String path) {
        editText.setText(text);
        //如果有图片
        if (StringUtils.isNotEmpty(path)) {
            imgFrame.setVisibility(VISIBLE);
            // The frame's width is 0 until it has been laid out, so sizing waits for the next
            // global layout pass.
            ViewTreeObserver vto = imgFrame.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewWidth = imgFrame.getWidth(); // 获取宽度
                    int viewHeight = imgFrame.getHeight(); // 获取高度
                    ViewTreeObserver obs = imgFrame.getViewTreeObserver();
                    // Removed at once, so the sizing and Glide load run only on the first layout
                    // pass and not on later relayouts.
                    obs.removeGlobalOnLayoutListener(this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //通过Options 获取图片的高度和宽度
                    BitmapFactory.decodeFile(path, options);
                    // decodeFile fills outWidth and outHeight of options, and only those two
                    // values are read here.
                    int imgHeight = options.outHeight;
                    int imgWidth = options.outWidth;
                    System.out.println("measure imgHeight=" + imgHeight + " imgWidth=" + imgWidth);
                    //获取图片占据手机控件的高度
                    float height = (float) imgHeight / imgWidth * viewWidth;
                    System.out.println("measure width=" + viewWidth + " height=" + height);
                    Glide.with(context)
                            .load(path)
                            .placeholder(R.drawable.default_img)
                            .dontAnimate()
                            .override(viewWidth, (int) height)
                            .into(imageView);

                }
            });
            // Set at once, before the listener runs, so getImagePath returns the path while the
            // image is still loading.
            hasImage = true;
            imagePath = path;
        } else {
            root.removeView(imgFrame);
            hasImage = false;
        }
    }


    /**
     * These values only feed getW and getH and do not affect layout.
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public boolean isEditTextFocused() {
        return editText.hasFocus();
    }

    public double getH() {
        return height;
    }

    public String getImagePath() {
        if (hasImage) {
            return imagePath;
        } else {
            return "";
        }
    }

    public String getText() {
        return editText.getText().toString();

    }

    public double getW() {
        return width;
    }

    public void setH(double height) {
        this.height = height;
    }

    public void setW(double width) {
        this.width = width;
    }
}
