/*
 * Gives an activity access to a shared toolbar layout found under R.id.root_toolbar: a left icon,
 * a centre title, a right icon, right text, a second right icon and that icon's badge. initViews
 * looks up each view once and caches it, and most setters and getters call it first, so the
 * activity's content view must already contain root_toolbar. Setters ignore a zero resource id or
 * empty text and keep what is shown, and most of them attach a click listener only when it is
 * non-null. The later methods are aliases that forward to these setters; setRightButton and
 * setLeftButton choose their path by resource type.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import common.StringUtils;

public class ToolbarHelper {

    private Activity activity = null;

    /**
     * Each view field starts as null and is filled by initViews; a lookup that returns null is
     * retried on the next call.
     */
    private View rootToolbar = null;
    // 左边为图标
    private ImageView leftImage = null;
    // 右边为图标
    private ImageView rightImage = null;
    // 右边第二个图标
    private ImageView rightSecImage = null;
    // 头部title文字
    private TextView titleText = null;
    // 右边为文字
    private TextView rightText = null;
    // 右边第二个图标角标
    private TextView badgeSecImage = null;

    /**
     * Stores only the activity; no view is looked up until a setter or getter runs.
     */
    public ToolbarHelper(Activity activity, int resToolbar) {
        this.activity = activity;
    }

    /**
     * 设置右侧文字的内容
     */
    public void setRightText(String title) {
        initViews();
        // Null or empty text leaves the current right text unchanged.
        if (!StringUtils.isEmpty(title)) {
            rightText.setText(title);
        }
    }

    //设置图标角标
    public void setBadgeText(String text) {
        // Looks up the toolbar views first if no other method has done so yet.
        initViews();
        this.badgeSecImage.setText(text);
    }

    /**
     * 设置右侧title的可用状态
     */
    public void setRightTextEnabled(boolean enabled) {
        // Acts only if rightText has already been looked up; setRightEnabled calls initViews first
        // so that this branch runs.
        if (this.rightText != null) {
            this.rightText.setEnabled(enabled);
            // 颜色
            updateRightTextColor();
        }
    }


    public void updateRightTextColor() {
        if (this.rightText != null) {
            // The colour follows the enabled state, so call this again after anything that changes
            // that state.
            if (this.rightText.isEnabled()) {
                this.rightText.setTextColor(activity.getResources().getColor(R.color.bbs_follow_btn));
            } else {
                this.rightText.setTextColor(activity.getResources().getColor(R.color.bbs_follow_btn_checked));
            }
        }
    }

    public void setLeftVisible(boolean visible) {
        initViews();
        if (this.leftImage != null) {
            // INVISIBLE, not GONE, so the hidden view keeps its space in the layout.
            this.leftImage.setVisibility(visible ? (View.VISIBLE) : (View.INVISIBLE));
        }
    }

    public void setTitleVisible(boolean visible) {
        initViews();
        if (this.titleText != null) {
            this.titleText.setVisibility(visible ? (View.VISIBLE) : (View.INVISIBLE));
        }
    }

    public void setRightVisible(boolean visible) {
        initViews();
        if (this.rightImage != null) {
            this.rightImage.setVisibility(visible ? (View.VISIBLE) : (View.INVISIBLE));
        }
    }

    /**
     * 获取左侧的imageview
     */
    public ImageView getLeftImage() {
        initViews();
        return this.leftImage;
    }

    /**
     * 获取中间的titleView
     */
    public TextView getTitleView() {
        initViews();
        return this.titleText;
    }

    /**
     * 获取右侧的imageview
     */
    public ImageView getRightImage() {
        initViews();
        return this.rightImage;
    }

    /**
     * 获取右侧的textview
     */
    public TextView getRightText() {
        initViews();
        return this.rightText;
    }

    public View getRoot() {
        initViews();
        return this.rootToolbar;
    }

    /**
     * Can be called any number of times: each field is looked up only while it is null, so after a
     * pass that finds every view this does no work.
     */
    public void initViews() {
        if (rootToolbar == null) {
            // Looks in the activity's content, so this must run after setContentView; if
            // root_toolbar is absent, the child lookups below throw NullPointerException.
            rootToolbar = activity.findViewById(R.id.root_toolbar);
        }
        if (leftImage == null) {
            leftImage = rootToolbar.findViewById(R.id.id_img_left);
        }
        if (titleText == null) {
            titleText = rootToolbar.findViewById(R.id.id_tv_maintitle);
        }
        if (rightImage == null) {
            this.rightImage = rootToolbar.findViewById(R.id.id_img_right);
        }
        if (rightText == null) {
            rightText = rootToolbar.findViewById(R.id.id_text_right);
        }
        if (rightSecImage == null) {
            rightSecImage = rootToolbar.findViewById(R.id.id_img_right_sec);
        }
        if (badgeSecImage == null) {
            badgeSecImage = rootToolbar.findViewById(R.id.badge_sec_img);
        }
    }

    /**
     * 设置左侧的图标
     */
    public void setLeftIcon(int icon) {
        // Delegates with a null listener, so only the icon changes, and an icon id of 0 changes
        // nothing.
        setLeftIconClick(icon, null);
    }

    /**
     * 设置左侧图标和点击事件
     */
    public void setLeftIconClick(int iconId, View.OnClickListener clickListener) {
        initViews();
        // A zero id keeps the current icon and visibility, so setLeftClickListener can pass 0 to
        // attach only a listener.
        if (iconId != 0) {
            leftImage.setImageResource(iconId);
            setLeftVisible(true);
        }
        if (clickListener != null) {
            this.leftImage.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置左侧返回键的点击事件
     */
    public void setLeftBackListener(View.OnClickListener clickListener) {
        initViews();
        // With a null listener nothing changes, not even the icon.
        if (clickListener != null) {
            this.leftImage.setImageResource(R.drawable.ico_to_left);
            this.leftImage.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置亮色主题
     */
    public void setLightStyle() {
        // The per-view null checks below skip any child id that the toolbar layout does not
        // contain.
        if (this.rootToolbar == null) {
            initViews();
        }
        if (this.rootToolbar != null) {
            // Opaque white in ARGB.
            this.rootToolbar.setBackgroundColor(0xFFFFFFFF);
        }
        if (this.leftImage != null) {
            this.leftImage.setImageResource(R.drawable.ico_back_light);
        }
        if (this.titleText != null) {
            this.titleText.setTextColor(activity.getResources().getColor(R.color.colorPrimary_light_text_first));
        }
        if (this.rightText != null) {
            this.rightText.setTextColor(activity.getResources().getColor(R.color.colorPrimary_light_text90));
        }
    }

    /**
     * 改变成通用的背景色
     */
    public void setDefaultBackground() {
        initViews();
        this.rootToolbar.setBackgroundResource(R.color.product_classify_title_bg);
    }

    /**
     * 设置头部中间的文字
     */

    public void setTitleRes(int titleID) {
        initViews();
        // A zero id leaves the title unchanged.
        if (titleID != 0) {
            titleText.setText(titleID);
        }
    }

    /**
     * 设置头部中间的文字
     */

    public void setTitleText(String titleText) {
        initViews();
        if (!StringUtils.isEmpty(titleText)) {
            this.titleText.setText(titleText);
        }
    }

    public void setBackgroundColor(int color) {
        initViews();
        this.rootToolbar.setBackgroundColor(color);
    }

    public void setBackgroundRes(int bgIcon) {
        initViews();
        this.rootToolbar.setBackgroundResource(bgIcon);
    }

    /**
     * 设置右侧的icon
     */
    public void setRightIcon(int iconId) {
        setRightIconClick(iconId, null);
    }

    /**
     * 设置右侧图标和点击事件
     */
    public void setRightIconClick(int iconId, View.OnClickListener clickListener) {
        initViews();
        if (iconId != 0) {
            rightImage.setImageResource(iconId);
            setRightVisible(true);
        }
        if (clickListener != null) {
            rightImage.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置右侧点击事件
     */
    public void setRightClickListener(View.OnClickListener clickListener) {
        initViews();
        if (clickListener != null) {
            rightImage.setOnClickListener(clickListener);
            // The right icon and the right text both get the same listener, so either one can
            // serve as the visible right action.
            rightText.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置右侧的第二个icon
     */
    public void setRightSecIcon(int iconId, View.OnClickListener listener) {
        initViews();
        if (iconId != 0) {
            rightSecImage.setImageResource(iconId);
            // Made visible directly here, because setRightVisible only affects the first right
            // icon.
            rightSecImage.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            rightSecImage.setOnClickListener(listener);
        }
    }


    public void release() {

    }

    /**
     * 右侧文字的内容
     */
    public void setRightTextRes(int textID) {
        initViews();
        if (textID != 0) {
            rightText.setText(textID);
        }
    }

    /**
     * 右侧文字的内容和点击监听
     */
    public void setRightTextWithClick(int textID, View.OnClickListener clickListener) {

        initViews();

        // The text view is shown even when textID is 0; in that case it keeps whatever text it
        // already has.
        setRightTextRes(textID);

        rightText.setVisibility(View.VISIBLE);

        if (clickListener != null) {
            rightText.setOnClickListener(clickListener);
        }
    }

    /**
     * 右侧文字的点击
     */
    public void setRightTextClick(View.OnClickListener clickListener) {
        initViews();
        rightText.setVisibility(View.VISIBLE);
        if (clickListener != null) {
            rightText.setOnClickListener(clickListener);
        }
    }

    // The setters and getters below are the other names the screens call them by.

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void setTitle(int titleID) {
        setTitleRes(titleID);
    }

    public void setTitleAlpha(int alpha) {
        // Maps the 0–255 range to the 0–1 range that View alpha uses: 128 gives about 0.5.
        getTitleView().setAlpha(alpha / 255f);
    }

    public void setRightText(int textID) {
        // Shows the right text with no listener, which keeps any listener attached earlier.
        setRightTextWithClick(textID, null);
    }

    public void setRightText(int textID, View.OnClickListener clickListener) {
        setRightTextWithClick(textID, clickListener);
    }

    public void setRightEnabled(boolean enabled) {
        initViews();
        setRightTextEnabled(enabled);
    }

    /**
     * Callers pass a string (a text button) or a drawable (an icon button).
     */
    public void setRightButton(int resId, View.OnClickListener clickListener) {
        // getResourceTypeName gives the id's type, such as string or drawable; anything other than
        // string takes the icon path, and an id that does not resolve, including 0, throws
        // Resources.NotFoundException.
        if ("string".equals(activity.getResources().getResourceTypeName(resId))) {
            setRightTextWithClick(resId, clickListener);
        } else {
            setRightIconClick(resId, clickListener);
        }
    }

    public void setRightIcon(int iconId, View.OnClickListener clickListener) {
        setRightIconClick(iconId, clickListener);
    }

    public void setLeftIcon(int iconId, View.OnClickListener clickListener) {
        setLeftIconClick(iconId, clickListener);
    }

    /**
     * Callers pass a drawable (an icon button) or a string (a text button; the toolbar has no left
     * text, so the back icon stands for it).
     */
    public void setLeftButton(int iconId, View.OnClickListener clickListener) {
        if ("string".equals(activity.getResources().getResourceTypeName(iconId))) {
            // Only the type of a string id matters: its text is never shown, and the back icon and
            // listener are set only when the listener is non-null.
            setLeftBackListener(clickListener);
        } else {
            setLeftIconClick(iconId, clickListener);
        }
    }

    public void setLeftClickListener(View.OnClickListener clickListener) {
        // An icon id of 0 leaves the icon alone and only attaches the listener.
        setLeftIconClick(0, clickListener);
    }

    public void setOnLeftClickListener(View.OnClickListener clickListener) {
        setLeftIconClick(0, clickListener);
    }

    /**
     * 0 is the common background colour, any other value the light style.
     */
    public void setStyle(int style) {
        if (style == 0) {
            setDefaultBackground();
        } else {
            setLightStyle();
        }
    }

    public void setShadowVisible(boolean visible) {
        // Converts 4 dp to pixels: at density 3.0 the elevation is 12 px, and hiding the shadow
        // sets it to 0.
        getRoot().setElevation(visible ? 4 * activity.getResources().getDisplayMetrics().density : 0);
    }

    public void show() {
        // Goes through getRoot, so the view lookup happens here if no setter has run yet.
        getRoot().setVisibility(View.VISIBLE);
    }

}
