/*
 * Builds the rows of a floor-based mall home list from a list of beans, where each bean gives its
 * own view type and carries a floor with a list of ads. onCreateViewHolder turns the type codes
 * below into a layout and a holder. onBindViewHolder casts each item to FloorBean and runs the
 * bind code of every holder class the holder matches, so every item must be a FloorBean. The
 * context and inflater come from the first parent passed to onCreateViewHolder, and all bind
 * routines use them afterwards. The adapter also listens to the banner's pager to keep the dot row
 * of the last bound banner in step with the selected page, and it sends taps on floors and ads to
 * openFloor or AdvJumpHelper.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MallFragment;
import com.zalvolio.sitech.model.bean.ExampleBaseBean;
import com.zalvolio.sitech.model.bean.FloorBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductMoreActivity;
import com.zalvolio.sitech.util.JumpUtil;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.view.CustomTuijianFive;
import com.zalvolio.sitech.view.CustomTuijianFour;
import com.zalvolio.sitech.view.CustomTuijianOne;
import com.zalvolio.sitech.view.CustomTuijianSix;
import com.zalvolio.sitech.view.CustomTuijianThree;
import com.zalvolio.sitech.view.CustomTuijianTwo;
import com.zalvolio.sitech.view.CustomTuijianTwoV;
import com.zalvolio.sitech.view.XTPtrRecyclerView;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import com.zalvolio.sitech.util.ScreenUtils;
import common.StringUtils;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class HomeFloorAdapter extends UltimateViewAdapter<UltimateRecyclerviewViewHolder>
        implements ViewPager.OnPageChangeListener {
    /**
     * View-type codes that each item's getViewType() is expected to return. onCreateViewHolder
     * maps each one to a layout and a holder class, and any other value gets an empty spacer row.
     */
    public static final int TYPE_LUNBO = 1001;//广告位
    public static final int TYPE_ICON = 1002;
    public static final int TYPE_TUI_JIAN = 1003;//推荐
    public static final int TYPE_DOUFUKUAI1 = 1004;
    public static final int TYPE_DOUFUKUAI2 = 1005;//广告2
    public static final int TYPE_DOUFUKUAI1_MORE = 1006;//查看更多
    public static final int TYPE_FOOTER = 1007;
    public static final int TYPE_DOUFUKUAI41 = 1008;//四宫格
    public static final int TYPE_DOUFUKUAI42 = 1009;//四宫格
    public static final int TYPE_ZHUANSHU = 1010;//为你专属
    public static final int TYPE_JINGPIN = 1011;//精品商城
    public static final int TYPE_XINTEZHUANQU = 1012;//新特专区
    /**
     * The caller's list, held by reference. The item count, the view types and every bind read it
     * directly, so changes to it show only after the usual RecyclerView notify calls.
     */
    private List<ExampleBaseBean> items;
    private Context context;
    private LayoutInflater inflater;
    private XTPtrRecyclerView recyclerView;
    /**
     * Dot row of the most recently bound banner. onPageSelected reads it, so it must be set by a
     * banner bind before the banner's pager reports a page.
     */
    private LinearLayout indicatorLayout;
    private int currentPage = 0;
    /**
     * Overwritten each time an AdHolder row binds. The click listener captures a final local copy
     * instead, so a later bind cannot change which ad an earlier row opens.
     */
    private AdvV2 firstAdv = null;
    private Thread thread = null;

    private float touchDownX = 0, touchDownY = 0;

    /**
     * Only stores the list. The context is not known until onCreateViewHolder sees its first
     * parent.
     */
    public HomeFloorAdapter(List<ExampleBaseBean> mlist,
                            XTPtrRecyclerView rv) {
        this.items = mlist;
        this.recyclerView = rv;
    }

    /**
     * No header row is used, so the header and holder-factory hooks of UltimateViewAdapter are
     * left empty or return null here and further down.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * 先把所有item背景设为默认背景，再按两列棋盘格交替设为选中背景
     */
    private List<AdvV2> applyAlternateBackground(List<AdvV2> list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        // Both values are resolved colors from getColor, not resource ids, and they are stored on
        // the ad objects through setBgColorResId.
        int defaultBg = context.getResources().getColor(R.color.product_more_default);
        int selectedBg = context.getResources().getColor(R.color.product_more_selected);
        // Every non-null entry is reset first. Without this, an object highlighted in an earlier
        // bind would keep that highlight, because the same ad objects can be passed in again.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(defaultBg);
            }
        }
        boolean rowFlag = false;//每隔一次多跳过两项
        // In a two-column grid this produces a checkerboard. For six items: i=0 is highlighted and
        // jumps to 2, then the loop's i++ makes it 3; 3 is highlighted and stays, then 4 is
        // highlighted and jumps to 6, which ends the loop. So 0, 3 and 4 are set in the rows 0|1,
        // 2|3, 4|5. A null entry is passed over without flipping rowFlag, which shifts the pattern
        // by one cell.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).setBgColorResId(selectedBg);
                rowFlag = !rowFlag;
                i = i + (rowFlag ? 2 : 0);
                if (i >= list.size()) {
                    break;
                }
            }
        }
        // The same list is returned after being changed in place. Callers in this adapter ignore
        // the return value.
        return list;
    }

    private class BannerHolder extends UltimateRecyclerviewViewHolder {
        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.vp);
            dotLayout = itemView.findViewById(R.id.main_linear);
        }

        UltraViewPager banner;
        LinearLayout dotLayout;
    }

    /**
     * A null or empty list leaves the pager exactly as it was, with no adapter or listener change.
     */
    private void bindBanner(UltraViewPager bannerView, List<AdvV2> adv) {
        if (adv != null && adv.size() != 0) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(0, 0);
            rl.width = ScreenUtils.getScreenWidth(context);
            // The height follows a 357:159 ratio of the screen width. For example, 1080 px wide
            // gives 1080*159/357 = 481 px, since the integer division drops the remainder.
            rl.height = rl.width * 159 / 357;
            bannerView.getViewPager().setLayoutParams(rl);
            bannerView.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            bannerView.setAdapter(new AdPagerAdapter(context, adv));
            // The listener is removed before it is added, so binding the same banner again does
            // not register this adapter twice and fire onPageSelected twice per page.
            bannerView.getViewPager().removeOnPageChangeListener(this);
            bannerView.getViewPager().addOnPageChangeListener(this);
            // A single ad gets neither looping nor auto-scroll. With more ads the pager loops and
            // advances every 5000 ms.
            if (adv.size() > 1) {
                bannerView.setInfiniteLoop(true);
                bannerView.setAutoScroll(5000);
            }
        }
    }

    /**
     * One dot per ad, shown only when there are at least two ads to page through.
     */
    private void bindBannerDots(BannerHolder bannerHolder, List<AdvV2> adv) {
        if (adv == null || adv.size() <= 1) {
            bannerHolder.dotLayout.setVisibility(View.GONE);
            return;
        }
        bannerHolder.dotLayout.setVisibility(View.VISIBLE);
        // Old dots are cleared first, so a rebind rebuilds the row instead of appending to it.
        bannerHolder.dotLayout.removeAllViews();
        for (int i = 0; i < adv.size(); i++) {
            View v = new View(context);
            v.setBackgroundResource(R.drawable.background_mall_dot);
            // Every dot starts disabled. The enabled flag marks the current page, and
            // onPageSelected moves it later.
            v.setEnabled(false);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(30, 6);
            params.leftMargin = 10;
            bannerHolder.dotLayout.addView(v, params);
        }
        // The first dot is selected at bind. A child at index 0 exists here because the early
        // return only lets through lists of two or more.
        bannerHolder.dotLayout.getChildAt(0).setEnabled(true);
    }

    private class IconHolder extends UltimateRecyclerviewViewHolder {
        public IconHolder(View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.rv);
        }

        RecyclerView recycler;
    }

    /**
     * Holds six alternative recommendation views. bindTuijian shows at most one of them, picked by
     * the number of ads.
     */
    private class TuijianHolder extends UltimateRecyclerviewViewHolder {
        public TuijianHolder(View itemView) {
            super(itemView);
            topTitle = itemView.findViewById(R.id.id_top_title);
            topSubtitle = itemView.findViewById(R.id.id_top_sub_title);
            image1 = itemView.findViewById(R.id.id_iv_one);
            image2 = itemView.findViewById(R.id.id_iv_two);
            image3 = itemView.findViewById(R.id.id_iv_three);
            image4 = itemView.findViewById(R.id.id_iv_four);
            name1 = itemView.findViewById(R.id.id_tv_one_title);
            name2 = itemView.findViewById(R.id.id_tv_two_title);
            name3 = itemView.findViewById(R.id.id_tv_three_title);
            name4 = itemView.findViewById(R.id.id_tv_four_title);
            layout1 = itemView.findViewById(R.id.id_rl_one);
            layout2 = itemView.findViewById(R.id.id_rl_two);
            layout3 = itemView.findViewById(R.id.id_rl_three);
            layout4 = itemView.findViewById(R.id.id_rl_four);

            tuijianOne = itemView.findViewById(R.id.id_custom_one);
            tuijianTwo = itemView.findViewById(R.id.id_custom_two);
            tuijianThree = itemView.findViewById(R.id.id_custom_three);
            tuijianFour = itemView.findViewById(R.id.id_custom_four);
            tuijianFive = itemView.findViewById(R.id.id_custom_five);
            tuijianSix = itemView.findViewById(R.id.id_custom_six);
        }

        TextView topTitle, topSubtitle;
        ImageView image1, image2, image3, image4;
        TextView name1, name2, name3, name4;
        RelativeLayout layout1, layout2, layout3, layout4;

        CustomTuijianOne tuijianOne;
        CustomTuijianTwo tuijianTwo;
        CustomTuijianThree tuijianThree;
        CustomTuijianFour tuijianFour;
        CustomTuijianFive tuijianFive;
        CustomTuijianSix tuijianSix;
    }

    /**
     * All six variants are hidden first, so a recycled holder does not keep the layout of the
     * floor it showed before.
     */
    private void bindTuijian(TuijianHolder tuijianHolder, List<AdvV2> adv, FloorBean bean) {
        tuijianHolder.tuijianSix.setVisibility(View.GONE);
        tuijianHolder.tuijianOne.setVisibility(View.GONE);
        tuijianHolder.tuijianTwo.setVisibility(View.GONE);
        tuijianHolder.tuijianThree.setVisibility(View.GONE);
        tuijianHolder.tuijianFour.setVisibility(View.GONE);
        tuijianHolder.tuijianFive.setVisibility(View.GONE);
        // With no usable first ad the row stays empty, and the title texts keep whatever they
        // showed before.
        if (adv == null || adv.size() == 0 || adv.get(0) == null) {
            return;
        }
        if (bean != null && bean.getFloor() != null) {
            tuijianHolder.topTitle.setText(bean.getFloor().getName());
            tuijianHolder.topSubtitle.setText(bean.getFloor().getDescriptipon());
        }
        // The ad count picks the variant. For example, four ads show only tuijianFour with the
        // whole list. A count above six matches no branch, so every variant stays hidden.
        if (adv.size() == 1) {
            tuijianHolder.tuijianOne.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianOne.setData(adv.get(0));
        } else if (adv.size() == 2) {
            tuijianHolder.tuijianTwo.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianTwo.setData(adv);
        } else if (adv.size() == 3) {
            tuijianHolder.tuijianThree.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianThree.setData(adv);
        } else if (adv.size() == 4) {
            tuijianHolder.tuijianFour.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianFour.setData(adv);
        } else if (adv.size() == 5) {
            tuijianHolder.tuijianFive.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianFive.setData(adv);
        } else if (adv.size() == 6) {
            tuijianHolder.tuijianSix.setVisibility(View.VISIBLE);
            tuijianHolder.tuijianSix.setData(adv);
        }
    }

    /**
     * Uses the same layout as Doufukuai1Holder, but its bind hides the large first tile and puts
     * every ad in the grid.
     */
    private class DoufukuaiMoreHolder extends UltimateRecyclerviewViewHolder {
        public DoufukuaiMoreHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id_tv_title);
            subtitle = itemView.findViewById(R.id.id_tv_sub_title);
            image = itemView.findViewById(R.id.id_iv_first);
            firstLayout = itemView.findViewById(R.id.id_rlayout_first);
            recycler = itemView.findViewById(R.id.rv);
            topTitle = itemView.findViewById(R.id.id_top_title);
            topSubtitle = itemView.findViewById(R.id.id_top_sub_title);
            moreLink = itemView.findViewById(R.id.id_tv_more);
        }

        TextView title, subtitle;
        ImageView image;
        RelativeLayout firstLayout;
        RecyclerView recycler;
        TextView topTitle, topSubtitle;
        TextView moreLink;
    }

    /**
     * Shows the first ad in the large tile and the rest in a two-column grid. getFloor() is read
     * without a null check, so the floor must be present.
     */
    private void bindDoufukuai1(Doufukuai1Holder doufukuai1Holder, FloorBean floorBean) {
        List<AdvV2> list = floorBean.getFloor().getAdvs();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            final AdvV2 first = list.get(0);
            Glide.with(context).load(list.get(0).getAdCode()).dontAnimate().into(doufukuai1Holder.image);
            doufukuai1Holder.title.setText(list.get(0).getAdName());
            doufukuai1Holder.subtitle.setText(list.get(0).getAdKey());
            if (list.get(0).getExtraInfo() != null) {
                double price = list.get(0).getExtraInfo().getPrice();
                // A negative price leaves the price text as it was instead of clearing it.
                if (price >= 0) {
                    doufukuai1Holder.price.setText("¥" + NumberFormatUtils.formatTrimmedString(String.valueOf(price)));
                }
            }
            // The listener captures the first ad object itself, so it opens the same ad even if
            // the floor's list changes later.
            doufukuai1Holder.firstLayout.setOnClickListener(v -> onAdClick(first, v));
        }

        doufukuai1Holder.topTitle.setText(floorBean.getFloor().getName());
        doufukuai1Holder.topSubtitle.setText(floorBean.getFloor().getDescriptipon());
        if (floorBean.getFloor().getExtraInfo() != null) {
            doufukuai1Holder.moreLink.setText(floorBean.getFloor().getExtraInfo().getLinkName());
        }
        // The "more" link appears only when the floor has at least six ads, which is the point
        // where the grid below is cut off.
        if (list == null || list.size() < 6) {
            doufukuai1Holder.moreLink.setVisibility(View.GONE);
        } else {
            doufukuai1Holder.moreLink.setVisibility(View.VISIBLE);
        }
        doufukuai1Holder.moreLink.setOnClickListener(v -> onFloorLinkClick(floorBean, v));
        // A list longer than six becomes a subList view of its first six ads, still backed by the
        // floor's list.
        list = limitAdvs(list, 6);
        List<AdvV2> copy = null;
        try {
            // The remove and recolor steps below act on the list returned by MapUtils.deepCopyList
            // for a new ArrayList, not on the floor's own list object. A null list makes the
            // ArrayList constructor throw; that is caught here, so copy stays null and the grid
            // adapter gets null.
            copy = MapUtils.deepCopyList(new ArrayList(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copy != null && copy.size() > 0) {
            // The first ad is dropped because the large tile already shows it. Six ads therefore
            // become five grid cells.
            copy.remove(0);
        }
        applyAlternateBackground(copy);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        doufukuai1Holder.recycler.setLayoutManager(manager);
        doufukuai1Holder.recycler.setAdapter(new AdvAdapter(context, copy));
    }

    private class Doufukuai1Holder extends UltimateRecyclerviewViewHolder {
        public Doufukuai1Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id_tv_title);
            subtitle = itemView.findViewById(R.id.id_tv_sub_title);
            image = itemView.findViewById(R.id.id_iv_first);
            recycler = itemView.findViewById(R.id.rv);
            topTitle = itemView.findViewById(R.id.id_top_title);
            topSubtitle = itemView.findViewById(R.id.id_top_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            moreLink = itemView.findViewById(R.id.id_tv_more);
            firstLayout = itemView.findViewById(R.id.id_rlayout_first);
        }

        TextView title, subtitle;
        ImageView image;
        RecyclerView recycler;
        TextView topTitle, topSubtitle;
        TextView price;
        TextView moreLink;
        RelativeLayout firstLayout;
    }

    /**
     * A single full-width image row, created for TYPE_DOUFUKUAI2.
     */
    private class AdHolder extends UltimateRecyclerviewViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.id_iv_ad);
        }

        ImageView adImage;
    }

    /**
     * Has no views to bind. It is used for the footer type and for any unknown view type.
     */
    private class SpaceHolder extends UltimateRecyclerviewViewHolder {
        public SpaceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A half-width cell that shows two ads under a title and a tappable subtitle. Its content view
     * is padded according to the floor's gridTag.
     */
    private class Doufukuai41Holder extends UltimateRecyclerviewViewHolder {
        public Doufukuai41Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id_top_title);
            subtitle = itemView.findViewById(R.id.id_top_sub_title);
            name1 = itemView.findViewById(R.id.tv1);
            name2 = itemView.findViewById(R.id.tv2);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            content = itemView.findViewById(R.id.content);
        }

        TextView title, subtitle;
        TextView name1, name2;
        ImageView image1, image2;
        View content;
    }

    /**
     * Because this class extends Doufukuai41Holder, its holders also pass the instanceof check for
     * Doufukuai41Holder in onBindViewHolder, so both bind blocks run for it.
     */
    private class Doufukuai42Holder extends Doufukuai41Holder {
        public Doufukuai42Holder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.tv3);
            image = itemView.findViewById(R.id.iv3);
        }

        ImageView image;
        TextView price;
    }

    private class ZhuanshuHolder extends UltimateRecyclerviewViewHolder {
        public ZhuanshuHolder(View itemView) {
            super(itemView);
            topTitle = itemView.findViewById(R.id.id_top_title);
            topLink = itemView.findViewById(R.id.id_top_link);
            one = itemView.findViewById(R.id.one);
            two = itemView.findViewById(R.id.two);
            three = itemView.findViewById(R.id.three);
        }

        TextView topTitle, topLink;
        CustomTuijianTwoV one, two, three;
    }

    /**
     * Returns without touching the views when there is no usable first ad or no floor, so a
     * recycled row keeps its earlier content.
     */
    private void bindZhuanshu(ZhuanshuHolder holder, List<AdvV2> adv, FloorBean bean) {
        if (adv == null || adv.size() == 0 || adv.get(0) == null) {
            return;
        }
        if (bean == null || bean.getFloor() == null) {
            return;
        }
        holder.topTitle.setText(bean.getFloor().getName());
        // The top link is shown, and made to open the floor, only when the floor has a non-empty
        // link name.
        if (bean.getFloor().getExtraInfo() != null
                && StringUtils.isNotEmpty(bean.getFloor().getExtraInfo().getLinkName())) {
            holder.topLink.setText(bean.getFloor().getExtraInfo().getLinkName());
            holder.topLink.setOnClickListener(v -> onFloorItemClick(bean, v));
            holder.topLink.setVisibility(View.VISIBLE);
        } else {
            holder.topLink.setVisibility(View.GONE);
        }
        CustomTuijianTwoV[] t = {holder.one, holder.two, holder.three};
        //根据数据个数绑定数据
        if (adv.size() == 0) {
            return;
        }
        // The row has three cards; further ads are not shown.
        for (int i = 0; i < adv.size() && i < t.length; i++) {
            // A null entry is skipped, so that card keeps whatever it displayed before.
            final AdvV2 adv1 = adv.get(i);
            if (adv1 != null) {
                t[i].setData(adv1);
            }
        }
    }

    private class JingpinHolder extends UltimateRecyclerviewViewHolder {
        public JingpinHolder(View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.rv);
            title = itemView.findViewById(R.id.id_top_title);
            subtitle = itemView.findViewById(R.id.id_top_sub_title);
            moreLink = itemView.findViewById(R.id.id_tv_more);
        }

        RecyclerView recycler;
        TextView title;
        TextView subtitle;
        TextView moreLink;
    }

    /**
     * Hands the floor's whole ad list to a MallHomeAdapter laid out as a two-column vertical
     * staggered grid. The floor itself must be non-null.
     */
    private void bindJingpin(JingpinHolder jingpinHolder, FloorBean floorbean) {
        List<AdvV2> advs = floorbean.getFloor().getAdvs();
        if (advs == null || advs.size() <= 0 || advs.get(0) == null) {
            return;
        }

        jingpinHolder.title.setText(floorbean.getFloor().getName());
        // The text and click listener are set only when both a link name and a link are present.
        // Otherwise they keep what the layout or an earlier bind gave them.
        if (floorbean.getFloor().getExtraInfo() != null
                && StringUtils.isNotEmpty(floorbean.getFloor().getExtraInfo().getLinkName())
                && StringUtils.isNotEmpty(floorbean.getFloor().getExtraInfo().getLink())) {
            jingpinHolder.moreLink.setText(floorbean.getFloor().getExtraInfo().getLinkName());
            jingpinHolder.moreLink.setOnClickListener(v -> onFloorItemClick(floorbean, v));
        }
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // A fresh layout manager is set on every bind, and then a fresh adapter.
        jingpinHolder.recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The decoration is created once for the whole adapter and added once to each list.
        // Rebinding therefore does not stack another 3 dp of spacing on each side.
        if (itemDecoration == null) {
            int space = ScreenUtils.dpToPx(context, 3.0F);
            itemDecoration = new cn.lemon.view.SpaceItemDecoration(space, space, space, space);
        }
        if (jingpinHolder.recycler.getItemDecorationCount() == 0) {
            jingpinHolder.recycler.addItemDecoration(itemDecoration);
        }
        jingpinHolder.recycler.setAdapter(new MallHomeAdapter(context, advs));
    }

    /**
     * Lives as long as the adapter, so the spacing is computed once, from the context seen at the
     * first Jingpin bind.
     */
    cn.lemon.view.SpaceItemDecoration itemDecoration;


    /**
     * One background view plus three image slots for up to three ads.
     */
    private class XintezhuanquHolder extends UltimateRecyclerviewViewHolder {
        public XintezhuanquHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id_top_title);
            subtitle = itemView.findViewById(R.id.id_top_sub_title);
            name1 = itemView.findViewById(R.id.tv1);
            name2 = itemView.findViewById(R.id.tv2);
            image0 = itemView.findViewById(R.id.iv0);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            content = itemView.findViewById(R.id.content);
            firstLayout = itemView.findViewById(R.id.id_rlayout_first);
        }

        TextView title, subtitle;
        TextView name1, name2;
        ImageView image0, image1, image2;
        View content;
        View firstLayout;
    }

    /**
     * Reads getFloor() without a null check, so the floor must be present.
     */
    private void bindXintezhuanqu(XintezhuanquHolder holder, FloorBean floorBean) {
        holder.title.setText(floorBean.getFloor().getName());
        if (floorBean.getFloor().getExtraInfo() != null) {
            holder.subtitle.setText(floorBean.getFloor().getExtraInfo().getLinkName());
        }
        // The subtitle shows the floor's link name and acts as the floor's link through openFloor.
        holder.subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFloor(floorBean.getFloor());
            }
        });
        if (floorBean.getFloor().getExtraInfo() != null
                && StringUtils.isNotEmpty(floorBean.getFloor().getExtraInfo().getFloorBg())) {
            // A custom target is used because firstLayout is a plain View. The loaded image
            // becomes its background rather than image content.
            Glide.with(context)
                    .load(floorBean.getFloor().getExtraInfo().getFloorBg())
                    .into(new CustomViewTarget<View, Drawable>(holder.firstLayout) {
                        @Override
                        public void onResourceReady(
                                @NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.firstLayout.setBackground(resource);
                        }

                        // Left empty, so the background that was set stays in place when Glide
                        // clears the request.
                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {

                        }

                        // A failed load also leaves the current background untouched.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        }
                    });
        }

        // With no ads, only the header and background are bound.
        if (floorBean.getFloor().getAdvs() == null
                || floorBean.getFloor().getAdvs().isEmpty()) {
            return;
        }
        Glide.with(context)
                .load(floorBean.getFloor().getAdvs().get(0).getAdCode())
                .into(holder.image0);
        // The listener looks up the list at click time instead of capturing the ad, so it opens
        // whatever sits at index 0 when tapped.
        holder.image0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvJumpHelper.handleAdvJump(
                        context, floorBean.getFloor().getAdvs().get(0));
            }
        });
        // The second and third slots are filled only when those ads exist. Otherwise those images
        // and listeners keep what a recycled holder last had.
        if (floorBean.getFloor().getAdvs().size() > 1) {
            Glide.with(context)
                    .load(floorBean.getFloor().getAdvs().get(1).getAdCode())
                    .into(holder.image1);
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvJumpHelper.handleAdvJump(
                            context, floorBean.getFloor().getAdvs().get(1));
                }
            });
        }
        if (floorBean.getFloor().getAdvs().size() > 2) {
            Glide.with(context)
                    .load(floorBean.getFloor().getAdvs()
                            .get(2).getAdCode())
                    .into(holder.image2);
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvJumpHelper.handleAdvJump(
                            context,
                            floorBean.getFloor().getAdvs().get(2));
                }
            });
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Counts only the supplied items. A null list gives an empty adapter.
        return items == null ? 0 : items.size();
    }

    @Override
    public long generateHeaderId(int position) {

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull UltimateRecyclerviewViewHolder uvh, int position) {
        // Every item is cast to FloorBean, so any other ExampleBaseBean subtype in the list fails
        // here.
        FloorBean floorBean = (FloorBean) items.get(position);
        List<AdvV2> advs = null;
        // advs stays null unless both the floor and its ad list exist. The bind routines below
        // treat null as "no ads".
        if (floorBean != null
                && floorBean.getFloor() != null
                && floorBean.getFloor().getAdvs() != null) {
            advs = floorBean.getFloor().getAdvs();
        }
        // The checks below are separate ifs, not else-ifs. A holder runs every block whose class
        // it matches, in this order.
        if (uvh instanceof BannerHolder) {
            BannerHolder bannerHolder = (BannerHolder) uvh;
            // Remembered for onPageSelected, which updates the dots of this banner.
            indicatorLayout = bannerHolder.dotLayout;
            // Clears MallFragment's needRefresh flag every time a banner row binds.
            MallFragment.getInstance().needRefresh = false;
            bindBanner(bannerHolder.banner, advs);
            bindBannerDots(bannerHolder, advs);
        }
        if (uvh instanceof IconHolder) {
            // Icons are laid out four to a row, with a new manager and adapter on each bind.
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            IconHolder iconHolder = (IconHolder) uvh;
            iconHolder.recycler.setLayoutManager(manager);
            iconHolder.recycler.setAdapter(new AdvIconAdapter(context, advs));
        }
        if (uvh instanceof TuijianHolder) {
            TuijianHolder holder = (TuijianHolder) uvh;
            bindTuijian(holder, advs, floorBean);
        }
        if (uvh instanceof Doufukuai1Holder) {
            bindDoufukuai1((Doufukuai1Holder) uvh, floorBean);
        }
        if (uvh instanceof XintezhuanquHolder) {
            bindXintezhuanqu((XintezhuanquHolder) uvh, floorBean);
        }
        if (uvh instanceof AdHolder) {
            // Reset first, so a floor without ads does not reuse the ad of a previously bound row.
            firstAdv = null;
            if (advs != null && advs.size() > 0) {
                firstAdv = advs.get(0);
            }
            AdHolder holder = (AdHolder) uvh;
            // Hidden by default. The image is shown only when the first ad has a non-empty ad
            // code, which is loaded as the image source.
            holder.adImage.setVisibility(View.GONE);
            final AdvV2 firstAdv1 = firstAdv;
            if (firstAdv1 != null) {
                if (StringUtils.isEmpty(firstAdv1.getAdCode())) {
                    holder.adImage.setVisibility(View.GONE);
                } else {
                    holder.adImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(firstAdv1.getAdCode()).fitCenter().dontAnimate().into(holder.adImage);
                    holder.adImage.setOnClickListener(v -> onAdClick(firstAdv1, v));
                }
            }
        }
        if (uvh instanceof DoufukuaiMoreHolder) {
            DoufukuaiMoreHolder holder = (DoufukuaiMoreHolder) uvh;
            // Reuses the Doufukuai1 layout with the large first tile hidden, so all of the first
            // six ads go into the grid.
            holder.firstLayout.setVisibility(View.GONE);
            if (advs == null || advs.size() < 6) {
                holder.moreLink.setVisibility(View.GONE);
            } else {
                holder.moreLink.setVisibility(View.VISIBLE);
            }
            // Unlike bindDoufukuai1, no copy is made here. The recolor acts on the floor's own ad
            // objects, through a subList view when there are more than six.
            advs = limitAdvs(advs, 6);
            applyAlternateBackground(advs);
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            holder.recycler.setLayoutManager(manager);
            holder.recycler.setAdapter(new AdvAdapter(context, advs));
            holder.topTitle.setText(floorBean.getFloor().getName());
            holder.topSubtitle.setText(floorBean.getFloor().getDescriptipon());
            if (floorBean.getFloor().getExtraInfo() != null) {
                holder.moreLink.setText(floorBean.getFloor().getExtraInfo().getLinkName());
            }
            holder.moreLink.setOnClickListener(v -> onFloorMoreClick(floorBean, v));
        }
        if (uvh instanceof Doufukuai41Holder) {
            Doufukuai41Holder holder = (Doufukuai41Holder) uvh;
            holder.title.setText(floorBean.getFloor().getName());
            if (floorBean.getFloor().getExtraInfo() != null) {
                holder.subtitle.setText(floorBean.getFloor().getExtraInfo().getLinkName());
            }
            holder.subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFloor(floorBean.getFloor());
                }
            });
            // gridTag 1 pads the cell as a left column: 30 px on the outer side, 0 on the inner
            // side, and 15 px inside the content. gridTag 2 mirrors this for the right column. Any
            // other value leaves padding and background as they were.
            if (floorBean.getFloor().gridTag == 1) {
                holder.itemView.setPadding(30, 30, 0, 30);
                holder.content.setPadding(30, 30, 15, 30);

                holder.content.setBackgroundResource(R.drawable.bg_mall_item_left_corner);
            } else if (floorBean.getFloor().gridTag == 2) {
                holder.itemView.setPadding(0, 30, 30, 30);
                holder.content.setPadding(15, 30, 30, 30);
                holder.content.setBackgroundResource(R.drawable.bg_mall_item_right_corner);
            }
            if (floorBean.getFloor().getAdvs() == null || floorBean.getFloor().getAdvs().isEmpty()) {
                // This return leaves onBindViewHolder entirely, so none of the later checks run
                // for this holder, including the Doufukuai42Holder block.
                return;
            }
            holder.name1.setText(floorBean.getFloor().getAdvs().get(0).getAdName());
            Glide.with(context).load(floorBean.getFloor().getAdvs().get(0).getAdCode()).into(holder.image1);
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvJumpHelper.handleAdvJump(context, floorBean.getFloor().getAdvs().get(0));
                }
            });

            if (floorBean.getFloor().getAdvs().size() > 1) {
                holder.name2.setText(floorBean.getFloor().getAdvs().get(1).getAdName());
                Glide.with(context).load(floorBean.getFloor().getAdvs().get(1).getAdCode()).into(holder.image2);
                holder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvJumpHelper.handleAdvJump(context, floorBean.getFloor().getAdvs().get(1));
                    }
                });
            }
        }
        // For these holders the Doufukuai41Holder block above has already run. This block repeats
        // the header and padding, replaces the two name texts with prices when an ad has extra
        // info, and adds a third ad.
        if (uvh instanceof Doufukuai42Holder) {
            Doufukuai42Holder holder = (Doufukuai42Holder) uvh;
            holder.title.setText(floorBean.getFloor().getName());
            if (floorBean.getFloor().getExtraInfo() != null) {
                holder.subtitle.setText(floorBean.getFloor().getExtraInfo().getLinkName());
            }
            holder.subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFloor(floorBean.getFloor());
                }
            });
            if (floorBean.getFloor().gridTag == 1) {
                holder.itemView.setPadding(30, 30, 0, 30);
                holder.content.setPadding(30, 30, 15, 30);

                holder.content.setBackgroundResource(R.drawable.bg_mall_item_left_corner);
            } else if (floorBean.getFloor().gridTag == 2) {
                holder.itemView.setPadding(0, 30, 30, 30);
                holder.content.setPadding(15, 30, 30, 30);
                holder.content.setBackgroundResource(R.drawable.bg_mall_item_right_corner);
            }
            if (floorBean.getFloor().getAdvs() == null || floorBean.getFloor().getAdvs().isEmpty()) {
                return;
            }
            if (floorBean.getFloor().getAdvs().get(0).getExtraInfo() != null) {
                double price = floorBean.getFloor().getAdvs().get(0).getExtraInfo().getPrice();
                holder.name1.setText("¥" + NumberFormatUtils.formatTrimmedString(String.valueOf(price)));
            }
            Glide.with(context).load(floorBean.getFloor().getAdvs().get(0).getAdCode()).into(holder.image1);
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvJumpHelper.handleAdvJump(context, floorBean.getFloor().getAdvs().get(0));
                }
            });

            if (floorBean.getFloor().getAdvs().size() > 1) {
                if (floorBean.getFloor().getAdvs().get(1).getExtraInfo() != null) {
                    double price = floorBean.getFloor().getAdvs().get(1).getExtraInfo().getPrice();
                    holder.name2.setText("¥" + NumberFormatUtils.formatTrimmedString(String.valueOf(price)));
                }
                Glide.with(context).load(floorBean.getFloor().getAdvs().get(1).getAdCode()).into(holder.image2);
                holder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvJumpHelper.handleAdvJump(context, floorBean.getFloor().getAdvs().get(1));
                    }
                });
            }
            if (floorBean.getFloor().getAdvs().size() > 2) {
                if (floorBean.getFloor().getAdvs().get(2).getExtraInfo() != null) {
                    double price = floorBean.getFloor().getAdvs().get(2).getExtraInfo().getPrice();
                    holder.price.setText("¥" + NumberFormatUtils.formatTrimmedString(String.valueOf(price)));
                }
                // The third ad fills the slots that only Doufukuai42Holder has, with its price and
                // image.
                Glide.with(context).load(floorBean.getFloor().getAdvs().get(2).getAdCode()).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvJumpHelper.handleAdvJump(context, floorBean.getFloor().getAdvs().get(2));
                    }
                });
            }
        }
        if (uvh instanceof SpaceHolder) {
        }
        if (uvh instanceof JingpinHolder) {
            bindJingpin((JingpinHolder) uvh, floorBean);
        }
        if (uvh instanceof ZhuanshuHolder) {
            bindZhuanshu((ZhuanshuHolder) uvh, advs, floorBean);
        }
    }

    /**
     * The context and inflater are captured from the first parent and then kept. Every bind
     * routine depends on this having run first.
     */
    @NonNull
    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view = null;

        switch (viewType) {
            case TYPE_LUNBO:
                view = inflater.inflate(R.layout.listitem_lunbo, parent, false);
                return new BannerHolder(view);
            case TYPE_ICON:
                view = inflater.inflate(R.layout.listitem_icon, parent, false);
                return new IconHolder(view);
            case TYPE_TUI_JIAN:
                view = inflater.inflate(R.layout.listitem_tui_jian, parent, false);
                return new TuijianHolder(view);
            case TYPE_DOUFUKUAI1:
                view = inflater.inflate(R.layout.listitem_doufukuai1, parent, false);
                return new Doufukuai1Holder(view);
            case TYPE_DOUFUKUAI2:
                view = inflater.inflate(R.layout.listitem_doufukuai2, parent, false);
                return new AdHolder(view);
            case TYPE_DOUFUKUAI1_MORE:
                // Same layout as TYPE_DOUFUKUAI1 but a different holder, so onBindViewHolder takes
                // the "more" path instead of the large-tile path.
                view = inflater.inflate(R.layout.listitem_doufukuai1, parent, false);
                return new DoufukuaiMoreHolder(view);
            case TYPE_FOOTER:
                view = inflater.inflate(R.layout.listitem_footer_layout, parent, false);
                return new SpaceHolder(view);
            case TYPE_DOUFUKUAI41:
                view = inflater.inflate(R.layout.listitem_doufukuai41, parent, false);
                return new Doufukuai41Holder(view);
            case TYPE_DOUFUKUAI42:
                view = inflater.inflate(R.layout.listitem_doufukuai42, parent, false);
                return new Doufukuai42Holder(view);
            case TYPE_ZHUANSHU:
                view = inflater.inflate(R.layout.listitem_mall_home_zhuanshu, parent, false);
                return new ZhuanshuHolder(view);
            case TYPE_JINGPIN:
                view = inflater.inflate(R.layout.listitem_mall_home_item_jingpinshangcheng, parent, false);
                return new JingpinHolder(view);
            case TYPE_XINTEZHUANQU:
                view = inflater.inflate(R.layout.listitem_mall_xintezhuanqu, parent, false);
                return new XintezhuanquHolder(view);
            // Unknown type codes fall back to an empty spacer row, so an unrecognised floor does
            // not crash layout.
            default:
                view = inflater.inflate(R.layout.listitem_space_layout, parent, false);
                return new SpaceHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list use the bean's own type code. Any other position, or a null
        // bean, falls back to UltimateViewAdapter's own type.
        if (items != null && items.size() > 0
                && position < items.size() && items.get(position) != null) {
            return items.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only here, so the list's GridLayoutManager has to be set
        // before this adapter is attached.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = getItemViewType(position);
                            // The two half-width types take one span and everything else takes
                            // two. In a two-span grid this puts Doufukuai41/42 cells side by side,
                            // matching the left and right padding chosen by gridTag 1 and 2.
                            if (viewType == TYPE_DOUFUKUAI41 || viewType == TYPE_DOUFUKUAI42) {
                                return 1;
                            }
                            return 2;
                        }
                    });
        }
    }

    private String getAdCodeAt(int index, List<AdvV2> adv) {
        if (adv == null || adv.size() == 0 || index >= adv.size()) {
            return null;
        }
        return adv.get(index).getAdCode();
    }

    private AdvV2 getAdAt(int index, List<AdvV2> adv) {
        if (adv == null || adv.size() == 0 || index >= adv.size()) {
            return null;
        }
        return adv.get(index);
    }

    @Override
    public FavoriteAdapter.FavoriteViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public FavoriteAdapter.FavoriteViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Lists of max items or fewer, and null, come back unchanged. A longer list comes back as a
     * subList view of its first max items. For example, 8 ads give indices 0–5, still backed by
     * the original list.
     */
    private List<AdvV2> limitAdvs(List<AdvV2> advs, int max) {
        if (advs != null && advs.size() > max) {
            advs = advs.subList(0, max);
        }
        return advs;
    }

    private List<AdvV2> truncateAdvs(List<AdvV2> advs) {
        if (advs == null || advs.size() <= 6) {
            return advs;
        }
        int i = 6;
        while (i < advs.size()) {
            advs.remove(i);
        }
        return advs;
    }

    /**
     * Only page selection matters here; scroll progress and state changes from the banner's pager
     * are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //更新轮播图底部选中状态
        int index = position % indicatorLayout.getChildCount();
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setEnabled(false);
        }
        indicatorLayout.getChildAt(index).setEnabled(true);
        // Stores the raw position, not the dot index.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns when there is no floor, or when it has neither extra info nor a positive id.
     */
    private void openFloor(AdvBeanV2 floor) {
        if (floor == null || (floor.getExtraInfo() == null && !(floor.getId() > 0))) {
            return;
        }
        // Jump type "1" opens ProductMoreActivity for the floor's category, and "2" opens the
        // floor's link when it is non-empty. Any other jump type does nothing.
        if (floor.getExtraInfo().getJumpType().equals("1")) {
            // The floor id is passed as the category id, typeFrom is 20001, and the floor name is
            // the title. The context is cast to BaseActivity, so the list must live in a
            // BaseActivity.
            Bundle bundle = new Bundle();
            bundle.putString("categoryIds", String.valueOf(floor.getId()));
            bundle.putInt("typeFrom", 20001);
            bundle.putString("title", floor.getName());
            (((BaseActivity) context)).launchActivity(ProductMoreActivity.class, bundle);
        } else if (floor.getExtraInfo().getJumpType().equals("2")) {
            if (StringUtils.isNotEmpty(floor.getExtraInfo().getLink())) {
                JumpUtil.openLink((BaseActivity) context, String.valueOf(floor.getExtraInfo().getLink()));
            }
        }
    }


    /**
     * Like onFloorMoreClick and onFloorLinkClick below, this only forwards the floor to openFloor
     * and ignores the tapped view.
     */
    private void onFloorItemClick(FloorBean bean, View v) {
        openFloor(bean.getFloor());
    }


    private void onFloorMoreClick(FloorBean bean, View v) {
        openFloor(bean.getFloor());
    }

    private void onFloorLinkClick(FloorBean floor, View v) {
        openFloor(floor.getFloor());
    }

    /**
     * Ad taps go to AdvJumpHelper with this adapter's context; the tapped view is not used.
     */
    private void onAdClick(AdvV2 advV2, View v) {
        AdvJumpHelper.handleAdvJump(context, advV2);
    }
}
