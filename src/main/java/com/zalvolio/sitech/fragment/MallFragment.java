/*
 * Shows the mall home page as a two-column list of advertising floors, with a search row, a
 * category row and a cart badge. onCreateView inflates the layout once, binds an
 * IMallPresenterImpl to this fragment, then parses the cached mall home JSON from AppPrefs and
 * passes it to showAdvert. showAdvert rebuilds floorBeans on the UI thread and either creates the
 * HomeFloorAdapter or notifies it. The presenter reports back through the CarStatusContract.View2
 * methods, each of which moves its view work onto the UI thread. onResume fetches the cart count
 * through CartApi for the badge, and getInstance hands out a static instance that onDestroyView
 * clears.
 */
package com.zalvolio.sitech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.HomeFloorAdapter;
import com.zalvolio.sitech.model.bean.ExampleBaseBean;
import com.zalvolio.sitech.model.bean.FloorBean;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvHttpBeanV2;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.MallSearchActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.IMallPresenterImpl;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import app.api.CartApi;

import cn.talririx.library.common.view.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.http.HttpResult;

import org.json.JSONObject;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * Hosts must be BaseActivity instances, since onAttach, showProgress, initTopBar and onClick all
 * cast to it or call into it.
 */
public class MallFragment extends BaseCarFragment implements View.OnClickListener, CarStatusContract.View2 {

    /**
     * Floor template codes compared with AdvBeanV2.getTemplateCode() in buildFloorBeans to pick a
     * HomeFloorAdapter view type.
     */
    public static final String LUNBO_TEMPLATE = "1002_lunbo_template";
    public static final String DOUFUKUAI_4_1_TEMPLATE = "1002_doufukuai_4_1_template";
    public static final String DOUFUKUAI_4_2_TEMPLATE = "1002_doufukuai_4_2_template";
    public static final String JXSP_TEMPLATE = "1002_jxsp_template";
    public static final String XTZS_TEMPLATE = "1002_xtzs_template";
    public static final String XCZQ_TEMPLATE = "1002_xczq_template";
    public static final String ICON_TEMPLATE = "1002_icon_template";
    public static final String TUIJIAN_TEMPLATE = "1002_tuijian_template";
    public static final String DOUFUKUAI_1_TEMPLATE = "1002_doufukuai_1_template";
    public static final String DOUFUKUAI_2_TEMPLATE = "1002_doufukuai_2_template";
    public static final String DOUFUKUAI_3_TEMPLATE = "1002_doufukuai_3_template";
    /**
     * Whitelist read by indexOfTemplate: a floor whose code is not listed here gets -1 and is left
     * out of floorBeans, whatever case the view-type switch has for it. The position in this array
     * is the returned index, so XCZQ_TEMPLATE gives 1.
     */
    public static final String[] FLOOR_TEMPLATE_CODES = {LUNBO_TEMPLATE, XCZQ_TEMPLATE, JXSP_TEMPLATE, XTZS_TEMPLATE};
    /**
     * Set by getInstance and reset in onDestroyView, so the first getInstance call after the view
     * is torn down builds a new fragment.
     */
    private static MallFragment instance;
    public boolean needRefresh = true;
    private BaseActivity baseActivity;
    private Context context;
    private View rootView;
    private LinearLayout classifyLayout;
    private TextView keywordView;
    private RelativeLayout searchLayout;
    private TextView cartBadgeView;
    private XTPtrRecyclerView recyclerView;
    private HomeFloorAdapter adapter;
    private CarStatusContract.Presenter presenter;
    /**
     * List handed to HomeFloorAdapter in setupAdapter; buildFloorBeans refills this same object
     * before the adapter is notified.
     */
    private List<ExampleBaseBean> floorBeans = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 10;
    private long currtimeMillis = 0;
    public static final long REFRESH_DELAY = 1000L;

    public MallFragment() {
    }

    /**
     * Only a 200 result that carries a data object changes the badge; any other result leaves the
     * badge as it was.
     */
    private void loadCartCount() {
        CartApi.getCartCount(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                final HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    final JSONObject data = result.getResponseJson().optJSONObject("data");
                    if (data != null) {
                        // The network callback is not assumed to run on the main thread, so the
                        // badge is touched only inside runOnUiThread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optInt yields 0 when cartNum is absent, which takes the else
                                // branch and hides the badge.
                                int cartNum = data.optInt("cartNum");
                                if (cartNum > 0) {
                                    cartBadgeView.setVisibility(View.VISIBLE);
                                    String showText = String.valueOf(cartNum);
                                    // Caps the badge text: 150 is shown as 99+, while 42 is shown
                                    // as 42.
                                    if (cartNum > 99) {
                                        showText = "99+";
                                    }
                                    cartBadgeView.setText(showText);
                                } else {
                                    cartBadgeView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 根据模板编码查找对应的楼层
     */
    private AdvBeanV2 findFloorByTemplate(String templateCode, AdvHttpBeanV2 advHttpBean) {
        // Returns the first floor whose template code equals templateCode, or null when the code
        // is empty, the response, its data or its floor list is missing, or nothing matches; null
        // floors and floors with an empty code are passed over.
        if (StringUtils.isEmpty(templateCode)) {
            return null;
        }
        if (advHttpBean != null && advHttpBean.getData() != null && advHttpBean.getData().getFloors() != null) {
            for (int i = 0; i < advHttpBean.getData().getFloors().size(); i++) {
                AdvBeanV2 advBeanV2 = advHttpBean.getData().getFloors().get(i);
                if (advBeanV2 != null && !StringUtils.isEmpty(advBeanV2.getTemplateCode())) {
                    if (templateCode.equals(advBeanV2.getTemplateCode())) {
                        return advBeanV2;
                    }
                }
            }
            return null;
        }
        return null;

    }

    /**
     * Linear search of FLOOR_TEMPLATE_CODES; the caller must pass a non-null floor, and a floor
     * with an empty template code always gets -1.
     */
    private int indexOfTemplate(AdvBeanV2 floor) {
        for (int i = 0; i < FLOOR_TEMPLATE_CODES.length; i++) {
            if (!StringUtils.isEmpty(floor.getTemplateCode())) {
                if (FLOOR_TEMPLATE_CODES[i].equals(floor.getTemplateCode())) {
                    return i;
                }

            }
        }
        return -1;
    }

    /**
     * Creates the fragment on the first call and returns that same object until onDestroyView
     * clears it.
     */
    public static MallFragment getInstance() {
        if (instance == null) {
            instance = new MallFragment();
        }
        return instance;
    }

    /**
     * The first call creates the adapter over floorBeans with a two-column GridLayoutManager;
     * later calls only notify it. Either way recyclerView must already have been found by
     * initView.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new HomeFloorAdapter(floorBeans, recyclerView);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据广告数据重建楼层列表.
     *
     * @param advHttpBean
     */
    private void buildFloorBeans(AdvHttpBeanV2 advHttpBean) {
        // A missing response, data or floor list returns before clearing, so the floors already on
        // screen stay.
        if (advHttpBean == null || advHttpBean.getData() == null || advHttpBean.getData().getFloors() == null) {
            return;
        }
        // Clearing in place, not assigning a new list, keeps the object that setupAdapter gave to
        // the adapter.
        if (floorBeans == null) {
            floorBeans = new ArrayList<>();
        } else {
            floorBeans.clear();
        }
        List<AdvBeanV2> floors = advHttpBean.getData().getFloors();
        // The size check runs before empty floors are pruned, so a response whose floors all lack
        // advs still ends as a list holding only the footer.
        if (floors != null && floors.size() != 0) {
            // Floors without advs are removed from the response's own list, so advHttpBean itself
            // is changed; removing through the iterator avoids a ConcurrentModificationException.
            Iterator<AdvBeanV2> iterator = floors.iterator();
            while (iterator.hasNext()) {
                AdvBeanV2 next = iterator.next();
                if (next.getAdvs() == null || next.getAdvs().isEmpty()) {
                    iterator.remove();
                }
            }
            for (int i = 0; i < floors.size(); i++) {
                AdvBeanV2 floor = floors.get(i);
                if (floor == null) {
                    continue;
                }
                // -1 means the code is not in FLOOR_TEMPLATE_CODES, and the floor is skipped.
                int _index = indexOfTemplate(floor);

                if (-1 != _index) {

                    if (floor.getTemplateCode().equals(DOUFUKUAI_4_1_TEMPLATE) || floor.getTemplateCode().equals(DOUFUKUAI_4_2_TEMPLATE)) {
                        if (i != 0) {
                            if (floors.get(i - 1).gridTag != -1 && floors.get(i - 1).gridTag != 2) {
                                if (floors.get(i - 1).gridTag == 1) {
                                    floor.gridTag = 2;
                                }
                            } else {
                                floor.gridTag = 1;
                            }
                        } else {
                            floor.gridTag = 1;
                        }
                    }
                    FloorBean floorBean = new FloorBean();
                    floorBean.setFloor(floor);
                    // 楼层的视图类型, 未知模板的楼层不加入列表
                    int viewType;
                    // Maps the template code to its adapter view type; the default case continues
                    // the outer loop, so a floor with an unmapped code is never added.
                    switch (floorBean.getFloor().getTemplateCode()) {
                        case LUNBO_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_LUNBO;
                            break;
                        case ICON_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_ICON;
                            break;
                        case TUIJIAN_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_TUI_JIAN;
                            break;
                        case XCZQ_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_XINTEZHUANQU;
                            break;
                        case DOUFUKUAI_1_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_DOUFUKUAI1;
                            break;
                        case DOUFUKUAI_2_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_DOUFUKUAI2;
                            break;
                        case DOUFUKUAI_3_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_DOUFUKUAI1_MORE;
                            break;
                        case XTZS_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_ZHUANSHU;
                            break;
                        case DOUFUKUAI_4_1_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_DOUFUKUAI41;
                            break;
                        case DOUFUKUAI_4_2_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_DOUFUKUAI42;
                            break;
                        case JXSP_TEMPLATE:
                            viewType = HomeFloorAdapter.TYPE_JINGPIN;
                            break;
                        default:
                            continue;
                    }
                    floorBean.setViewType(viewType);
                    floorBeans.add(floorBean);

                }
            }
            //末尾追加一个空的楼层对象
            FloorBean floorBean = new FloorBean();
            floorBean.setFloor(null);
            floorBean.setViewType(HomeFloorAdapter.TYPE_FOOTER);
            floorBeans.add(floorBean);
        }
    }

    /**
     * Finds the badge that loadCartCount writes to and makes the id_iv_search image open
     * ShoppingCartActivity.
     */
    private void initTopBar() {
        cartBadgeView = rootView.findViewById(R.id.badge_mall);
        ImageView ivSearch = rootView.findViewById(R.id.id_iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.launchActivity(ShoppingCartActivity.class);
            }
        });
    }

    private void initView() {
        keywordView = rootView.findViewById(R.id.id_tv_keyword);

        classifyLayout = rootView.findViewById(R.id.id_llayout_classify);
        classifyLayout.setOnClickListener(this);

        searchLayout = rootView.findViewById(R.id.id_rl_search);
        searchLayout.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setCustomSwipeToRefresh();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemscount, final int maxLastVisiblePosition) {
            }
        });
        recyclerView.bindRefreshListener(frame -> onPullRefresh(frame), "2000");
        // Horizontal drags do not start a pull, so sideways scrolling inside a floor does not
        // trigger a refresh.
        recyclerView.mPtrFrameLayout.disableWhenHorizontalMove(true);
    }

    /**
     * Ends the pull-to-refresh animation; it runs from showEmpty.
     */
    private void finishRefresh() {
        recyclerView.refreshComplete();
    }

    /**
     * A pull only calls trackAdvExposure; the indicator is closed later by finishRefresh through
     * showEmpty.
     */
    private void onPullRefresh(PtrFrameLayout ptrFrameLayout) {
        trackAdvExposure();
    }

    /**
     * Starts a refresh from code; onCreateView posts this call so it runs once the list view is
     * attached.
     */
    private void autoRefresh() {
        recyclerView.refresh();
    }

    private void updateAdapter() {
        setupAdapter();
    }

    /**
     * Shows the first keyword as the search hint; a null or empty response, or a null first entry,
     * keeps the current text.
     */
    private void showSearchKeyword(ProductKey productKey) {
        if (productKey != null
                && productKey.getData() != null
                && productKey.getData().size() > 0
                && productKey.getData().get(0) != null) {
            keywordView.setText(productKey.getData().get(0).getKey());
        }
    }

    /**
     * Casts the host to BaseActivity and forwards the flag to its showLoading.
     */
    private void showProgress(boolean isShow) {
        ((BaseActivity) getActivity()).showLoading(isShow);
    }

    private void showToastMessage(String message) {
        ToastUtils.showText(getActivity(), message);
    }

    /**
     * Passes the fixed pair 1001 and home_adv to presenter.showError; this call is the whole
     * effect of a pull-to-refresh.
     */
    private void trackAdvExposure() {
        presenter.showError("1001", "home_adv");
    }

    /**
     * Rebuilds the page from the mall home JSON stored in AppPrefs, with no network request; a
     * parse exception is printed, and the floors on screen stay as they were.
     */
    private void requestMallHome() {
        try {
            AdvHttpBeanV2 advHttpBean = GsonUtils.fromJson(AppPrefs.getMallHomeHistory(baseActivity), AdvHttpBeanV2.class);
            showAdvert(advHttpBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The presenter callbacks below are not assumed to run on the main thread, so each posts its
     * view work to the UI thread.
     */
    @Override
    public void showLoading(boolean isShow) {
        getActivity().runOnUiThread(() -> showProgress(isShow));
    }

    @Override
    public void showEmpty() {
        ThreadUtils.runOnUiThread(() -> finishRefresh());
    }

    @Override
    public void showProductKey(ProductKey productKey) {
        ThreadUtils.runOnUiThread(() -> showSearchKeyword(productKey));
    }

    @Override
    public void openActivity(Class activity) {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a BaseActivity; baseActivity is
        // later used by the click handlers and requestMallHome.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the category and search rows register this listener; the category row opens
        // EnvironmentConfig.mallCategoryUrl and the search row opens MallSearchActivity.
        switch (v.getId()) {
            case R.id.id_llayout_classify: // 分类
                baseActivity.openUrl(EnvironmentConfig.mallCategoryUrl);
                break;
            case R.id.id_rl_search: // 搜索
                baseActivity.launchActivity(MallSearchActivity.class);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout, presenter, listeners and auto refresh are set up only on the first call;
        // later calls reuse rootView and the existing presenter binding.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_mall, null);
            presenter = new IMallPresenterImpl(getActivity());
            presenter.bindData(this);

            initView();
            initTopBar();

            // Posting defers the refresh until the recycler view is attached and can animate.
            recyclerView.post(() -> autoRefresh());
            presenter.setLoading(false);
        }
        // Runs on every view creation, so each return to this fragment redraws the floors from the
        // stored JSON.
        requestMallHome();
        // A reused rootView may still belong to the previous container, and Android allows one
        // parent per view, so it is detached before being returned.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter; clearing the static instance is left to onDestroyView.
        if (presenter != null) {
            presenter.onDestroy();
        }
        needRefresh = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static field makes getInstance build a new fragment next time, while this
        // object keeps its rootView.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the fragment resumes, skipping the call when it has
        // no host or is detached.
        if (getActivity() != null && !isDetached()) {
            loadCartCount();
        }
    }

    @Override
    public void showMessage(String message) {
        getActivity().runOnUiThread(() -> showToastMessage(message));
    }

    @Override
    public void showAdvert(AdvHttpBeanV2 advBean) {
        // A null response is ignored and the floors already shown stay as they are.
        if (advBean == null) {
            return;
        }
        // The list is rebuilt and the adapter refreshed together on the UI thread.
        getActivity().runOnUiThread(() -> {
            buildFloorBeans(advBean);
            updateAdapter();
        });
    }
}
