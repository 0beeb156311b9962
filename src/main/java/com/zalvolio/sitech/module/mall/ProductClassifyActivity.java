/*
 * Defines a product-category screen, but onCreate opens the mall category URL through
 * openUrlWithToken and finishes at once, without setting a layout. The other members wire a
 * vertical category list to ProductCategoryAdapter. showCategories stores the presenter's list,
 * marks the first entry selected and posts bindCategories, which fills the adapter and loads the
 * first category into a ProductClassifyFragment. Tapping a category replaces that fragment.
 */
package com.zalvolio.sitech.module.mall;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ProductCategoryAdapter;
import com.zalvolio.sitech.fragment.ProductClassifyFragment;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.ProductCategoryPresenter;

import java.util.List;

/**
 * 商品分类列表页
 */
public class ProductClassifyActivity extends BaseMvpActivity<ProductClassifyContract.Presenter>
        implements ProductClassifyContract.View2 {
    public static String PRODUCT_VIEW_URL = "https://mall.example/product/view/%s?skuId=%s";
    /**
     * Minimum gap in milliseconds between two back taps that are both acted on.
     */
    public static final long DEBOUNCE_MILLIS = 1000;

    private RecyclerView recyclerView;
    private List<ProductCategory.Info> categories = null;
    private ProductCategoryAdapter categoryAdapter;
    /**
     * Time of the last accepted back tap; starting at 0 means the first tap always passes the
     * check.
     */
    private long lastClickTime = 0L;

    private void setupTitleBar() {
        initToolbar();
        toolbarHelper.setTitle(getResources().getString(R.string.mall_classify_title));
        toolbarHelper.setLeftBackListener(view -> onBackClicked(view));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.id_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        categoryAdapter = new ProductCategoryAdapter(this, null);
        recyclerView.setAdapter(categoryAdapter);

        categoryAdapter.setOnCategoryClickListener(new ProductCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(String name, int id, String mcoverImg) {
                showCategoryFragment(name, id, mcoverImg);
            }
        });
    }

    private void onBackClicked(View view) {
        long now = System.currentTimeMillis();
        // E.g. a tap at t is accepted; another tap at t+400 is ignored because 400 is not over
        // 1000.
        if (now - lastClickTime > DEBOUNCE_MILLIS) {
            lastClickTime = now;
            finish();
        }
    }

    private void bindCategories() {
        categoryAdapter.updateData(this, categories);
        // Checks for a null list, an empty list and a null first item before opening the first
        // category.
        if (categories != null && categories.size() > 0 && categories.get(0) != null) {
            showCategoryFragment(categories.get(0).getName(), categories.get(0).getId(), categories.get(0).getMcoverImg());
        }
    }

    private void showCategoryFragment(String title, int id, String mcoverImg) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("categoryId", id);
        args.putString("mcoverImg", mcoverImg);
        Fragment dataDisplayFragment = new ProductClassifyFragment();
        dataDisplayFragment.setArguments(args);
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        // replace keeps a single category fragment in the frame; its arguments carry the title,
        // category id and cover image.
        manager.replace(R.id.id_flayout, dataDisplayFragment);
        manager.commit();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    @Override
    protected ProductClassifyContract.Presenter createPresenter() {
        return new ProductCategoryPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openUrlWithToken(EnvironmentConfig.mallCategoryUrl);
        // Finishing right after the URL is opened takes this activity off the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showCategories(ProductCategory category) {
        if (null != category && null != category.getData()) {
            // If the result or its data is null, categories keeps its previous value.
            categories = category.getData().getList();
        }
        if (null != categories && categories.size() > 0 && null != categories.get(0)) {
            // The first entry is marked selected before bindCategories runs, so the adapter
            // already sees the flag when it gets the list.
            categories.get(0).setSelected(true);
        }
        runOnUiThread(() -> bindCategories());
    }

    @Override
    public void showToast5(String tips) {
        super.showToast5(tips);
    }

    @Override
    public void openPage(Class activity) {
    }
}
