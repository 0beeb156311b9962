/*
 * Edits an activity introduction as an ordered list of rows, each with text and at most one image.
 * introList is the model and contentLayout holds one ActIntroductionItemView per entry:
 * renderItems rebuilds the views from the list, and collectItems reads the views back into the
 * list. Adding images counts current images against a cap of nine, snapshots the rows, opens the
 * media picker and, on return, inserts each picked image as its own row after the focused row,
 * then re-renders. Confirm returns the non-empty rows under the "intro" extra.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.PicBean;
import com.zalvolio.sitech.model.bean.act.ActDetailInfoList;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.media.SelectMediaTypeDialogActivity;
import com.zalvolio.sitech.util.SoftKeyboardFixer;
import com.zalvolio.sitech.view.ActIntroductionItemView;

import cn.talririx.library.common.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class ActIntroductionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    private List<ActDetailInfoList> introList = new ArrayList<>();
    /**
     * Must match the check in onActivityResult that accepts the picker's result.
     */
    final int pickRequestCode = 1001;
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private View addImageFrame;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_act_introduction);
        init();
        loadIntroList();
        SoftKeyboardFixer.assistActivity(this);
    }

    /**
     * Returns the index of the first row whose text field has focus, or -1; picked images are
     * inserted right after that row.
     */
    private int findEmptyItemIndex() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            ActIntroductionItemView itemView = (ActIntroductionItemView) contentLayout.getChildAt(i);
            if (itemView.isEditTextFocused()) {
                return i;
            }
        }
        return -1;
    }

    private void loadIntroList() {
        // Expects the launching intent to carry extras; a missing or empty "data" list becomes one
        // blank row, so there is always a row to type in.
        introList = (List<ActDetailInfoList>) (getIntent().getExtras().
                getSerializable("data"));
        if (introList == null || introList.size() == 0) {
            introList = new ArrayList<>();
            introList.add(new ActDetailInfoList());
        }
        renderItems();
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onConfirmClick(View v) {
        ArrayList<ActDetailInfoList> list = collectItems(true);
        Intent data = new Intent();
        if (list == null) {
            list = new ArrayList<>();
        }
        Bundle b = new Bundle();
        // Results go back under the "intro" key, not the "data" key the list arrived in.
        b.putSerializable("intro", list);
        data.putExtras(b);
        setResult(RESULT_OK, data);
        finish();
    }

    private void renderItems() {
        // Every child is rebuilt from introList, so any edit not yet collected into the list is
        // lost here.
        contentLayout.removeAllViews();
        for (int i = 0; i < introList.size(); i++) {
            ActIntroductionItemView view = new ActIntroductionItemView(this);
            String path = "";
            // Only the first file of an entry is shown; its width and height are passed before the
            // image is set.
            if (introList.get(i).getFileList() != null && introList.get(i).getFileList().size() > 0) {
                path = introList.get(i).getFileList().get(0).getFileUrl();
                view.setSize(introList.get(i).getFileList().get(0).getW(), introList.get(i).getFileList().get(0).getH());
            }
            view.setTextAndImage(
                    introList.get(i).getDetailStr(),
                    path);
            contentLayout.addView(view);
        }
    }

    private ArrayList<ActDetailInfoList> collectItems(boolean removeEmpty) {
        ArrayList<ActDetailInfoList> result = new ArrayList<>();
        // Image sort order counts from 1 across kept rows only: rows [text, image, empty, image]
        // give sorts 1 and 2.
        int fileSort = 1;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            ActIntroductionItemView itemView = (ActIntroductionItemView) contentLayout.getChildAt(i);
            // With removeEmpty, a row with neither text nor image is dropped; without it, blank
            // rows are kept so the list mirrors the screen.
            if (removeEmpty && StringUtils.isEmpty(itemView.getText())
                    && StringUtils.isEmpty(itemView.getImagePath())) {
                continue;
            }
            ActDetailInfoList item = new ActDetailInfoList();
            item.setDetailStr(itemView.getText());
            if (StringUtils.isNotEmpty(itemView.getImagePath())) {
                List<PicBean> fileList = new ArrayList<>();
                PicBean bean = new PicBean();
                bean.setFileUrl(itemView.getImagePath());
                bean.setSort(fileSort);
                bean.setFileType(1);
                bean.setW(itemView.getW());
                bean.setH(itemView.getH());
                fileSort++;
                fileList.add(bean);
                item.setFileList(fileList);
            }
            result.add(item);
        }
        // The collected list also replaces introList, so this doubles as the snapshot that
        // onActivityResult inserts into.
        introList = result;
        return result;
    }

    private void init() {
        initToolbar();
        titleBar.setTitle("活动介绍");
        setupStatusBar();
        titleBar.setLeftBackListener(this::onCancelClick);
        titleBar.setRightText(R.string.text_ok, this::onConfirmClick);
        contentLayout = findViewById(R.id.content);
        addImageFrame = findViewById(R.id.add_img_frame);
        addImageFrame.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
            List<LocalMedia> mediaList = PictureSelector.obtainSelectorList(data);
            // Walks the picks from last to first while the focused index stays fixed, so inserting
            // each at the same slot keeps pick order: with focus on row 0 and picks A, B, B goes
            // in at 1, then A goes in at 1, ending as [row 0, A, B].
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                ActDetailInfoList item = new ActDetailInfoList();
                PicBean bean = new PicBean();
                bean.setFileType(1);
                bean.setFileUrl(mediaList.get(i).getRealPath());
                bean.setW(mediaList.get(i).getWidth());
                bean.setH(mediaList.get(i).getHeight());
                List<PicBean> fileList = new ArrayList<>();
                fileList.add(bean);
                item.setFileList(fileList);
                int emptyId = findEmptyItemIndex();
                if (emptyId == -1) {
                    introList.add(item);
                } else {
                    introList.add(emptyId + 1, item);
                }
            }
            renderItems();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_img_frame) {
            // Counts rows that already hold an image; with 7 images the picker is asked for at
            // most 2 more.
            int imgCount = 0;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                ActIntroductionItemView itemView = (ActIntroductionItemView) contentLayout.getChildAt(i);
                if (StringUtils.isNotEmpty(itemView.getImagePath())) {
                    imgCount++;
                }
            }
            if (imgCount >= 9) {
                ToastUtils.showText(this, "图片最多选择9张");
                return;
            }
            Intent intent = new Intent(ActIntroductionActivity.this, SelectMediaTypeDialogActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fun_type", 102);
            bundle.putInt("select", 9 - imgCount);
            intent.putExtras(bundle);
            startActivityForResult(intent, pickRequestCode);
            // Snapshots the current rows, blank ones included, into introList so text typed so far
            // survives the re-render in onActivityResult.
            collectItems(false);
        }
    }
}
