/*
 * Shows one product category as a vertical list. The fragment reads a category id and an optional
 * cover image from its arguments, then fetches up to 100 entries of that category through
 * ProductApi each time its view is created. The response is parsed into the category field. On
 * code 200, showCategories rebuilds the items list, puts an ad row first when a cover image was
 * given, tags each category entry as a title, and hands the list to the adapter. Other codes show
 * the server message, failures show a network error, and both paths hide the host's loading
 * indicator.
 */
package com.zalvolio.sitech.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.CategoryAdapter;
import com.zalvolio.sitech.model.bean.GetCategory;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ProductApi;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

public class ProductClassifyFragment extends Fragment {

    /**
     * Host cast to BaseActivity in onCreate; every callback uses it to post work to the UI thread
     * and toggle loading, so the host must be a BaseActivity.
     */
    private BaseActivity activity;

    private RecyclerView recyclerView;
    private ImageView adImage;

    private View rootView;
    private Bundle arguments;
    private int categoryId = 0;
    private String coverImg;


    private CategoryAdapter adapter;

    /**
     * Backing list for the adapter; it is created once and then cleared on each refresh, so the
     * adapter keeps receiving the same list instance.
     */
    private List<GetCategory.Info> items;

    private GetCategory category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced right away, so the fragment must be created with an
        // arguments bundle; a missing categoryId reads as 0 and a missing cover image as null.
        arguments = getArguments();

        categoryId =arguments.getInt("categoryId");
        coverImg = arguments.getString("mcoverImg");

        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance; later calls reuse it,
        // which keeps the adapter and items across view recreation.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.product_classify_fragment,null);
            initViews();
        }
        // A reused view may still be attached to its previous container, and Android allows a view
        // only one parent, so it is detached before being returned.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if(viewGroup != null){
            viewGroup.removeView(rootView);
        }

        // Runs on every view creation, so coming back to this fragment refetches the category even
        // when the view is reused.
        loadCategories(categoryId);

        return rootView;
    }

    private void initViews(){
        adImage = rootView.findViewById(R.id.id_iv_ad);
        recyclerView = rootView.findViewById(R.id.id_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data; rows appear only once refreshAdapter passes the items list.
        adapter = new CategoryAdapter(null);
        recyclerView.setAdapter(adapter);
        //adImage 隐藏
        adImage.setVisibility(View.GONE);
    }

    private void refreshAdapter(){
        adapter.setCategories(items);
    }

    private void showCategories() {
        recyclerView.setVisibility(View.VISIBLE);

        // When the parsed response has no data nothing is rebuilt, so the previous rows stay
        // visible.
        if (category != null && category.getData() != null) {
            if (null == items) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            // Example: a cover image plus three category entries gives four rows, with the ad row
            // at index 0 followed by the three title rows.
            if (!StringUtils.isEmpty(coverImg)) {
                GetCategory.Info info = new GetCategory().new Info();
                info.setMcoverImg(coverImg);
                info.setType(CategoryAdapter.TYPE_AD);
                items.add(info);
            }
            if (category.getData() != null && category.getData().getList() != null) {
                for (int i = 0; i < category.getData().getList().size(); i++) {
                    category.getData().getList().get(i).setType(CategoryAdapter.TYPE_TITLE);
                }
                items.addAll(category.getData().getList());
            }
            activity.runOnUiThread(() -> refreshAdapter());
        }
    }

    public void loadCategories(int categoryId) {
        ProductApi.fetchCategoryProducts(categoryId, "1", "100", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Loading is hidden before the type check, so it is cleared even when the result
                // is not an HttpResult.
                activity.runOnUiThread(() -> activity.showLoading(false));
                if (!(obj instanceof HttpResult)) {
                    return;
                }
                HttpResult responseResult = (HttpResult) obj;
                // Parsed before the code is checked and stored in the field that showCategories
                // reads.
                category = GsonUtils.fromJson(responseResult.getResponseText(), GetCategory.class);
                activity.runOnUiThread(() -> {
                    if (responseResult.getCode() == 200) {
                        showCategories();
                    } else {
                        ToastUtils.showText(activity, responseResult.optString("message"));
                    }

                });
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                activity.runOnUiThread(() -> {
                    activity.showLoading(false);
                    ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }
        });
    }
}
