package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.gcssloop.widget.RCImageView;
import com.gcssloop.widget.RCRelativeLayout;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.UserInfoUtils;
import common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Avatar view showing a single head or a grid of up to four group member heads.
 */
public class CustomHeadView extends ConstraintLayout {

    private ImageView personTagView;
    private TextView unReadView;
    private RCImageView headIcon;
    private RCRelativeLayout groupLayout;
    private View rootView;
    private View bottomImgFrame;
    private ImageView gridImage1;
    private ImageView gridImage2;
    private ImageView gridImage3;
    private ImageView gridImage4;
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private Context context;

    public CustomHeadView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The context field is still null here. setHeadList or setHeadResId must run before any image
     * is loaded.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_head_view, this);
        rootView = findViewById(R.id.root);

        //单个头像
        headIcon = findViewById(R.id.headicon);

        //群组头像父布局
        groupLayout = findViewById(R.id.group);

        bottomImgFrame = findViewById(R.id.bottom_img_frame);
        gridImage1 = findViewById(R.id.img1);
        gridImage2 = findViewById(R.id.img2);
        gridImage3 = findViewById(R.id.img3);
        gridImage4 = findViewById(R.id.img4);

        //群组头像圆形
        groupLayout.setRoundAsCircle(true);
        //单个头像圆形
        headIcon.setRoundAsCircle(true);

        //头像小标签
        personTagView = findViewById(R.id.person_tag);
        unReadView = findViewById(R.id.num_tip);

    }


    /**
     * Uses the context field, which setHeadList sets before it calls this.
     */
    private void loadImage(String imgUrl, ImageView imageView) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(imgUrl).placeholder(R.drawable.defalut_head_icon_retr).dontAnimate();
        requestBuilder.into(imageView);
    }

    /**
     * The root width is known only after layout. Sizing therefore waits for the next global layout
     * pass and then removes its listener, so it runs once per call.
     */
    private void adjustGridImageSize() {

        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CustomHeadView.this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = CustomHeadView.this.rootView.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridImage1.getLayoutParams();
                // Each grid image gets half the root width, forming a two-by-two grid; e.g. a 96
                // px root gives 48 px squares.
                params.width = params.height = width / 2;
                // All four images share this one params object.
                gridImage1.setLayoutParams(params);
                gridImage2.setLayoutParams(params);
                gridImage3.setLayoutParams(params);
                gridImage4.setLayoutParams(params);

            }
        });
    }

    /**
     * Only the team id is used. The avatar grid is built from the team's member list.
     */
    public void setTeamHead(final Context context, final Team team, int count, int unReadNum) {
        String tid;
        tid = team.getId();
        setGroupHead(context, tid, count, unReadNum);

    }

    public void setTeamHeadById(final Context context, String teamId, int unReadNum) {

        // If the team cannot be found, the view is left as it was.
        Team team = NIMSDK.getTeamService().queryTeamBlock(teamId);
        if (team != null) {
            setTeamHead(context, team, team.getMemberCount(), unReadNum);
        }
    }

    public void setGroupHead(final Context context, String id, int count, int unReadNum) {
        // Every failure path falls back to the group icon, passed as a resource id string that
        // setPersonHeadIcon reads as digits.
        RequestCallback<List<TeamMember>> callback = new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> param) {
                if (param == null || param.size() <= 0) {
                    setSingleHead(context, String.valueOf(R.drawable.ic_chat_group), 0, unReadNum);
                    return;
                }
                List<String> imgList = new ArrayList<>();
                for (int i = 0; i < param.size(); i++) {
                    imgList.add(param.get(i).getAccount());
                }
                List<NimUserInfo> result = NIMSDK.getUserService().getUserInfoList(imgList);
                if (result == null) {
                    setSingleHead(context, String.valueOf(R.drawable.ic_chat_group), 0, unReadNum);
                    return;
                }
                // At most four members are shown, because the grid holds four images.
                if (result.size() > 4) {
                    result = result.subList(0, 4);
                }
                List<String> imgUrlList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    imgUrlList.add(result.get(i).getAvatar());
                }
                // A team with a single member ends up as a single head, since setHeadList treats a
                // one-element list that way.
                setHeadList(context, imgUrlList, 0, unReadNum);

            }

            @Override
            public void onFailed(int code) {
                setSingleHead(context, String.valueOf(R.drawable.ic_chat_group), 0, unReadNum);
            }

            @Override
            public void onException(Throwable exception) {
                setSingleHead(context, String.valueOf(R.drawable.ic_chat_group), 0, unReadNum);
            }
        };
        NIMSDK.getTeamService().queryMemberList(id).setCallback(callback);
    }

    /**
     * An unread count of -1 hides the unread badge.
     */
    public void setHeadIcon(final Context context, String headUri, int tagsrc) {
        setSingleHead(context, headUri, tagsrc, -1);
    }

    public void setSingleHead(final Context context, String headUri, int tagsrc, int unReadNum) {
        List<String> list = new ArrayList<>();
        list.add(headUri);
        setHeadList(context, list, tagsrc, unReadNum);
    }

    public void setHeadWithTag(final Context context, String headUri, int headLevel, String iconUri) {
        setHeadWithTagLevel(context, headUri, headLevel, iconUri, -1);
    }

    /**
     * Level 0 takes the tag from iconUri, and any other level uses the member badge icon. A tag
     * value of 0 hides the tag view.
     */
    public void setHeadWithTagLevel(final Context context, String headUri, int headLevel, String iconUri, int unReadNum) {
        int iconSrc;
        if (headLevel == 0) {
            iconSrc = UserInfoUtils.getTagIcon(iconUri);
        } else {
            iconSrc = UserInfoUtils.buildMemberBadge(headLevel).getCornerMarker();
        }
        setSingleHead(context, headUri, iconSrc, unReadNum);
    }

    public void setHeadWithTagText(Context context, String headUri, String iconUri) {

        setHeadWithTag(context, headUri, 0, iconUri);
    }

    /**
     * One URL shows a single head. Two URLs fill only the top row, three leave one image on top
     * and two below, and four fill the grid. A null or empty list leaves the images as they were,
     * but the tag and unread badge are still updated.
     */
    public void setHeadList(final Context context, List<String> imgUrls, int tagsrc, int unReadNum) {
        this.context = context;
        if (imgUrls != null && imgUrls.size() > 0) {
            if (imgUrls.size() == 1) {
                String headUri = imgUrls.get(0);
                setPersonHeadIcon(headUri);
                headIcon.setVisibility(VISIBLE);
                groupLayout.setVisibility(GONE);
            } else {
                headIcon.setVisibility(GONE);
                groupLayout.setVisibility(VISIBLE);
                if (imgUrls.size() == 2) {
                    bottomImgFrame.setVisibility(GONE);
                    loadImage(imgUrls.get(0), gridImage1);
                    loadImage(imgUrls.get(1), gridImage2);
                } else if (imgUrls.size() == 3) {
                    bottomImgFrame.setVisibility(VISIBLE);
                    loadImage(imgUrls.get(0), gridImage1);
                    // With three images, the top row holds only the first one.
                    gridImage2.setVisibility(GONE);
                    loadImage(imgUrls.get(1), gridImage3);
                    loadImage(imgUrls.get(2), gridImage4);
                } else if (imgUrls.size() == 4) {
                    bottomImgFrame.setVisibility(VISIBLE);
                    loadImage(imgUrls.get(0), gridImage1);
                    loadImage(imgUrls.get(1), gridImage2);
                    loadImage(imgUrls.get(2), gridImage3);
                    loadImage(imgUrls.get(3), gridImage4);
                }
                adjustGridImageSize();
            }
        }
        setPersonTagIcon(tagsrc);
        // A negative or zero count hides the badge. Counts from 1 to 99 show the number, and
        // larger counts show "99+", e.g. 150 shows "99+".
        if (unReadNum >= 0) {
            unReadView.setVisibility(INVISIBLE);
            if (unReadNum > 0) {
                unReadView.setText(unReadNum > 99 ? "99+" : String.valueOf(unReadNum));
                unReadView.setVisibility(VISIBLE);
            }
        } else {
            unReadView.setVisibility(INVISIBLE);
        }
    }

    public void setHeadListWithTag(final Context context, List<String> imgUrls,
                                   int headLevel, String iconUrl, int unReadNum) {
        int tag;
        if (headLevel == 0) {
            tag = UserInfoUtils.getTagIcon(iconUrl);
        } else {
            tag = UserInfoUtils.buildMemberBadge(headLevel).getCornerMarker();
        }

        setHeadList(context, imgUrls, tag, unReadNum);
    }

    public void setHeadArrayWithTag(final Context context, String[] imgUrls,
                                    int headLevel, String iconUrl, int unReadNum) {
        List<String> list = new ArrayList<>();
        List<String> resultList = null;
        // A null or empty array becomes an empty list, so only the tag and badge change.
        if (imgUrls != null && imgUrls.length > 0) {
            resultList = Arrays.asList(imgUrls);
        }
        if (resultList == null) {
            resultList = list;
        }
        int opt;
        if (headLevel == 0) {
            opt = UserInfoUtils.getTagIcon(iconUrl);
        } else {
            opt = UserInfoUtils.buildMemberBadge(headLevel).getCornerMarker();
        }
        setHeadList(context, resultList, opt, unReadNum);
    }

    /**
     * @param rid 圆形ImageView,为资源文件id
     */
    public void setHeadResId(Context context, int rid) {
        this.context = context;
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(rid)
                .apply(requestOptions)
                .dontAnimate();
        requestBuilder.into(headIcon);
    }


    /**
     * An empty URL loads the default head. A digits-only string is treated as a drawable resource
     * id, and anything else is loaded as an image address.
     */
    public void setPersonHeadIcon(String url) {
        if (StringUtils.isEmpty(url)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(R.drawable.defalut_head_icon)
                    .dontAnimate();
            requestBuilder.into(headIcon);
        } else if (TextUtils.isDigitsOnly(url)) {
            // a numeric value is treated as a drawable resource id
            Long rid = Long.parseLong(url);
            // If no drawable has that id, getDrawable throws, and the digits are then loaded as a
            // plain string through loadImage.
            try {
                Drawable d = getResources().getDrawable(rid.intValue());
                if (d != null) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                            .load(Integer.parseInt(url))
                            .dontAnimate();
                    requestBuilder.into(headIcon);
                }
            } catch (Exception e) {
                loadImage(String.valueOf(rid), headIcon);
            }
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.defalut_head_icon)
                    .dontAnimate();
            requestBuilder.into(headIcon);
        }
    }

    /**
     * A value of 0 means no tag. The view becomes INVISIBLE rather than GONE, so it keeps its
     * space.
     */
    public void setPersonTagIcon(int iconUri) {
        if (iconUri != 0) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(iconUri)
                    .dontAnimate();
            requestBuilder.into(personTagView);
            personTagView.setVisibility(VISIBLE);
        } else {
            personTagView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Places type above a 4-bit level; e.g. type 2 and level 3 give 35 (0x23). Levels above 15
     * spill into the type bits.
     */
    public int combineTypeLevel(int type, int level) {
        return (type << 4 | level);
    }

    public CustomHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
