/*
 * Shows industry categories copied from Constants.CACHES.CATEGORY_LIST in a grid, at first only
 * the leading fifteen with a link that hands the full list to the adapter. On OK the categories
 * marked selected are collected from the whole copied list and passed to OnDoneListener, then the
 * popup closes; close only dismisses.
 */
package net.quanotec.app.leshan.view;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListIndustryAdapter;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Category;

public class ChooseIndustryPopup extends BasePopup {

    private ImageView mIvOk; // 完成
    private ImageView mIvClose; // 关闭
    private TextView mTvAll; // 更多行业
    /**
     * How many categories the first page holds.
     */
    private int mCateMin = 15;
    private GridView mGvIndustry;
    private List<Category> mCategories = new ArrayList<Category>();
    private ListIndustryAdapter mAdapter;
    private OnDoneListener mOnDoneListener;

    public ChooseIndustryPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_industry);
        // Filled before initView, since getList reads this list to build the first page.
        mCategories.addAll(Constants.CACHES.CATEGORY_LIST);
        initView();
    }

    private void initView() {
        mIvOk = (ImageView) findViewById(R.id.iv_ok);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvAll = (TextView) findViewById(R.id.tv_more_industry);

        mGvIndustry = (GridView) findViewById(R.id.gv_industry);
        // getList can hide mTvAll, so mTvAll must be found before this call.
        mAdapter = new ListIndustryAdapter(getContext(), getList(0));
        mGvIndustry.setAdapter(mAdapter);
    }

    @Override
    public void initListener(View.OnClickListener clickListener) {
        super.initListener(clickListener);

        mIvClose.setOnClickListener(clickListener);
        mIvOk.setOnClickListener(clickListener);
        mTvAll.setOnClickListener(clickListener);
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        mOnDoneListener = onDoneListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_more_industry:
                // Hands the full list to the adapter and hides the link; nothing shows it again.
                mAdapter.update(mCategories);
                mTvAll.setVisibility(View.GONE);
                break;
            case R.id.iv_ok:
                ok();
                dismiss();
                break;
        }
    }

    private void ok() {
        // With no listener nothing is collected, but the click still dismisses the popup.
        if (mOnDoneListener == null) {
            return;
        }
        List<Category> categories = new ArrayList<Category>();
        // The loop covers every copied category, not only the ones on the first page.
        for (Category category : mCategories) {
            if (category.isSelected()) {
                categories.add(category);
            }
        }
        mOnDoneListener.onDone(categories);
    }

    private List<Category> getList(int key) {
        List<Category> tempList;
        if (key == 0) {
            // The link is hidden only when there are fewer than 15 categories. For example, 10 are
            // all shown with no link, while exactly 15 gives subList(0, 15), the whole list, with
            // the link still visible.
            if (mCateMin > mCategories.size()) {
                tempList = mCategories;
                mTvAll.setVisibility(View.GONE);
            } else {
                // subList is a view backed by mCategories, so both pages hold the same Category
                // objects.
                tempList = mCategories.subList(0, mCateMin);
            }
        } else {
            tempList = mCategories;
        }
        return tempList;
    }

    public interface OnDoneListener {
        public void onDone(List<Category> categories);
    }
}
