/*
 * Runs the shopping cart screen: a two-column grid of cart goods and recommended goods above a
 * bottom bar with select-all, total price and a settle or delete button. The presenter reloads the
 * cart on every resume and whenever a MallEvent tagged "_tag_refresh_cart" arrives, and it reports
 * back through the show methods, most of which post their UI work through
 * ThreadUtils.runOnUiThread. Adapter callbacks, toolbar buttons, the bottom bar and dialogs pass
 * user actions on to the presenter. The editing flag is the shared state: setEditMode switches the
 * bottom bar between price and collect views, and showCartSummary and the pay button read it.
 */
package com.zalvolio.sitech.module.mall.shoppingcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartSelectionManager;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.GoodsHttpWarpper;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSaleDialog;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSkuDialog;
import com.zalvolio.sitech.presenter.ShoppingCartPresenter;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.util.JumpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ThreadUtils;

public class ShoppingCartActivity extends BaseMvpActivity<CartContract.CartPresenter>
        implements CartContract.CartView {
    private View bottomTabView;
    private RecyclerView recyclerView;
    private CheckBox checkBoxAll;
    private TextView totalPriceText;
    private TextView totalPriceTipText;
    private Button goToPayButton;
    private ShoppingCartAdapter cartAdapter;
    /**
     * True while the cart is in edit mode; set only through the title bar toggle and setEditMode,
     * and read by showCartSummary and onGoToPayClick.
     */
    private boolean editing;
    private TextView collectText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        initTitleBar();
        initViews();
        initData();
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // The bus delivers every BaseEvent here, so anything that is not a MallEvent with the
        // refresh tag is ignored.
        if (!(event instanceof MallEvent)) {
            return;
        }
        if ("_tag_refresh_cart".equals(((MallEvent) event).getTag())) {
            //  购物车变更
            presenter.loadCart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always drops edit mode, so the user comes back to the normal settle
        // view.
        setEditMode(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made on other screens show up when the user returns.
        presenter.loadCart();
    }

    @Override
    public void setupStatusBar() {
        // Light status bar icons, with the layout drawn under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void jumpTo(Class clz) {
    }

    @Override
    public void showToast(String text) {
        // Posted to the main thread so the presenter can call it from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(text);
            }
        });
    }

    @Override
    public void showCartGoods(List<SkuWrapper> goodsList) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against a callback that arrives before initViews has built the adapter.
                if (cartAdapter != null) {
                    cartAdapter.setCartGoods(goodsList);
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void showEditMode(final boolean isEdit) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEdit) {
                    // Reapplies the current mode rather than switching it, so the bottom bar and
                    // toolbar text match the editing flag again.
                    setEditMode(editing);
                }
                toolbarHelper.getRightImage().setVisibility(isEdit ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showRecommendGoods(final List<SkuWrapper> products) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list, or more than one item, leaves the bottom bar shown.
                boolean show = true;
                // a lone item of type 9 hides the bottom bar
                if (products != null && products.size() == 1) {
                    SkuWrapper sku = products.get(0);
                    if (sku.getItemType() == 9) {
                        show = false;
                    }
                }
                bottomTabView.setVisibility(show ? View.VISIBLE : View.GONE);
                if (cartAdapter != null) {
                    cartAdapter.setRecommendGoods(products);
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void showCartSummary(final int count, final double totalPrice, final boolean allSelect) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps the selected count on the button itself.
                goToPayButton.setTag(count);
                // In edit mode the count fills the delete text, otherwise the settle text; for
                // example, 3 selected goods while editing fill delete_X with 3.
                goToPayButton.setText(getString(editing ? R.string.delete_X : R.string.go_settle_X, count));
                // The total is a double formatted through rmb_X; initViews first fills the same
                // string with 0f.
                totalPriceText.setText(getString(R.string.rmb_X, totalPrice));
                checkBoxAll.setChecked(allSelect);
            }
        });
    }

    @Override
    protected CartContract.CartPresenter createPresenter() {
        return new ShoppingCartPresenter();
    }

    private void initData() {
        //全部选中
        presenter.checkAllGoods();
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("购物车");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.show();
        toolbarHelper.setLeftBackListener(this::onBackClick);
        toolbarHelper.getRightImage().setVisibility(View.GONE);
        toolbarHelper.setRightText(R.string.string_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the right text flips the mode, and setEditMode then refreshes every
                // view that depends on it.
                editing = !editing;
                setEditMode(editing);
            }
        });
        toolbarHelper.setRightIcon(R.drawable.shop_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openUrl(ShoppingCartActivity.this, "https://mall.example/product/collectList");
            }
        });
    }

    private void initViews() {
        bottomTabView = findViewById(R.id.bottom_tab);
        // Stays hidden until showRecommendGoods decides whether the bar belongs on screen.
        bottomTabView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycler);
        checkBoxAll = findViewById(R.id.checkbox_all);
        totalPriceText = findViewById(R.id.tv_total_price);
        goToPayButton = findViewById(R.id.btn_go_to_pay);
        collectText = findViewById(R.id.tv_colloct);
        totalPriceTipText = findViewById(R.id.tv_total_price_tip);

        // The activity handles these three clicks itself in onClick, switching on the view id.
        checkBoxAll.setOnClickListener(this);
        goToPayButton.setOnClickListener(this);
        collectText.setOnClickListener(this);
        // Placeholder values of zero until the first showCartSummary arrives.
        goToPayButton.setText(getString(R.string.go_settle_X, 0));
        totalPriceText.setText(getString(R.string.rmb_X, 0f));

        // Two columns, laid out top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        cartAdapter = new ShoppingCartAdapter(this, new ArrayList<>());
        cartAdapter.setListener(new ShoppingCartAdapter.OnCartActionListener() {
            @Override
            public void onAddGoodsNum(String id, int val) {
                presenter.addGoodsNum(id, val);
            }

            @Override
            public void onDeleteGoods(List goodsList) {
                presenter.deleteGoodsList(goodsList);
            }

            @Override
            public void onPropertyClick(SkuWrapper sku) {
                presenter.deleteGoods(sku);
            }

            @Override
            public void onGiftClick(SkuWrapper sku) {
                // Builds a new dialog on each click; a submit adds the chosen item, sku and spu
                // ids to the cart and then closes the dialog.
                final ProductSaleDialog saleDialog = new ProductSaleDialog(ShoppingCartActivity.this);
                saleDialog.bindSkus(sku, new ProductSaleDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String itemId, String skuId, String spuId) {
                        presenter.addGoodsToCart(itemId, skuId, spuId);
                        saleDialog.dismiss();
                    }
                });
                saleDialog.show();
            }

            @Override
            public void onGoodsClick(String spuId) {
                //to product
                AdvJumpHelper.openProductDetail(ShoppingCartActivity.this, spuId);
            }

            @Override
            public void onReduceGoodsNum(String id, int val) {
                presenter.changeGoodsNum(id, val);
            }

            @Override
            public void onSelectValidGoods(final List goodsList) {
                // The number of goods passed in becomes the count in the confirmation text, and
                // nothing is deleted until the user confirms.
                showPromotions(goodsList, goodsList.size());
            }

            @Override
            public void onSelectGoods(final String id, boolean isSelect) {
                presenter.changeGoodsSelect(id, isSelect);
            }

            @Override
            public void onItemLongClick(SkuWrapper sku) {
                showItemOptions(sku);
            }
        });
        // The updateChecked override here does nothing.
        cartAdapter.setSelectionManager(new CartSelectionManager(recyclerView, cartAdapter) {
            @Override
            public void updateChecked(SkuWrapper skuWrapper) {

            }
        });

        recyclerView.setAdapter(cartAdapter);
        // Lets long presses on the list open a context menu.
        registerForContextMenu(recyclerView);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onItemOptionSelected(SkuWrapper sku, DialogInterface dialog, int option) {
        // The presenter works on lists, so the single item is wrapped in a one-element list.
        List<SkuWrapper> goodsList = new ArrayList<>();
        goodsList.add(sku);
        // Option 0 is the first dialog entry, and any other index takes the second branch.
        if (option == 0) {
            //  收藏
            presenter.selectGoodsList(goodsList);
        } else {
            //  删除
            presenter.deleteGoodsList(goodsList);
        }
    }

    private void showItemOptions(final SkuWrapper sku) {
        final String[] items = {"收藏", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The picked index is passed straight to onItemOptionSelected together with the item that
        // was long-pressed.
        builder.setItems(items, (dialog, option) -> onItemOptionSelected(sku, dialog, option));
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.checkbox_all:
                // The click has already flipped the box, so the presenter gets the new state with
                // an empty id; the box is then flipped back, and it changes only when
                // showCartSummary sets it from allSelect.
                presenter.changeGoodsSelect("", checkBoxAll.isChecked());
                checkBoxAll.setChecked(!checkBoxAll.isChecked());
                break;
            case R.id.btn_go_to_pay:
                onGoToPayClick();
                break;
            case R.id.tv_colloct:
                presenter.selectGoodsList(null);
                break;
            default:
                break;
        }
    }

    private void onGoToPayClick() {
        // The same button acts differently by mode: while editing it calls clearInvalidGoods,
        // otherwise toggleEditMode.
        if (editing) {
            presenter.clearInvalidGoods();
        } else {
            presenter.toggleEditMode();
        }
    }

    private void setEditMode(boolean isEdit) {
        editing = isEdit;
        // The toolbar text names the action the next tap will perform: done while editing, edit
        // otherwise.
        toolbarHelper.setRightText(getString(isEdit ? R.string.edit_done : R.string.edit));
        goToPayButton.setBackgroundColor(getResources().getColor(isEdit ? R.color.cart_bottom_del_bg : R.color.cart_bottom_checkout_bg));
        // In edit mode the collect entry takes the place of the total price and its tip.
        collectText.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        totalPriceText.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        totalPriceTipText.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // Called on every mode change, including the one from onPause.
        presenter.deleteSelectedGoods();
    }

    @Override
    public void showSkuInfo(final SkuWrapper product, final GoodsHttpWarpper allSkus) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built each time, filled with the product and every sku the
                // presenter fetched.
                ProductSkuDialog skuDialog = new ProductSkuDialog(ShoppingCartActivity.this);
                skuDialog.showSkus(product, allSkus);
            }
        });
    }

    @Override
    public void showPromotions(final List products, final int num) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("提示");
        // The count goes straight into the text; with num 2 the prompt asks to delete these 2
        // kinds of goods.
        dialog.setContent("确认要删除这" + num + "种商品吗？");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the delete request, which gets the same list the prompt
                // counted.
                dialog.dismiss();
                presenter.deleteGoodsList(products);
            }
        });
        dialog.show();
    }
}
