/*
 * Shows a paged, pull-to-refresh list of Coupon items loaded from the server and filtered by one
 * category string. Four tab views each set a fixed category, and the industry popup builds a
 * comma-joined list of category names. Any of these clears the adapter, resets mPage to 1 and
 * calls loadProcess. Pull-to-refresh reloads page 1 of the current category, get-more asks for the
 * next page, and a failed load steps mPage back. initDatas and initListener use the list view and
 * popup that initView creates, so initView has to run first; becoming visible resets every filter
 * and reloads.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListProcessAdapter;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.entity.Coupon;
import net.quanotec.app.leshan.view.BasePopup;
import net.quanotec.app.leshan.view.ChooseIndustryPopup;
import net.quanotec.app.leshan.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class ProcessFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvAd, mTvCar, mTvMore, mTvFilter, mTvProperty, mTvFinancial;
    private TextView[] mCates;
    private RTPullListView mLvProcess;
    private ChooseIndustryPopup mIndustryPopup;
    private ListProcessAdapter mAdapter;
    /**
     * Page number sent with each request, starting at 1. Every filter change or refresh resets it
     * to 1, get-more adds one, and a failed request takes one back as long as it is above 1.
     */
    private int mPage = 1;
    /**
     * Category filter sent as the "category" parameter. It is empty until a tab or the popup sets
     * it, and it is set back to empty whenever the fragment becomes visible.
     */
    private String mCategory = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the lint
        // warning for this is suppressed above.
        return inflater.inflate(R.layout.fragment_process, null);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void initView() {
        mLvProcess = (RTPullListView) findViewById(R.id.lv_process);

        mIvRight.setImageResource(R.drawable.default_avatar_center);
        mIvRight.setVisibility(View.VISIBLE);
        mTvAd = (TextView) findViewById(R.id.tv_ad);
        mTvCar = (TextView) findViewById(R.id.tv_car);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mTvProperty = (TextView) findViewById(R.id.tv_property);
        mTvFinancial = (TextView) findViewById(R.id.tv_financial);

        // The popup is created here, and initListener attaches its done and dismiss listeners to
        // it, so initListener depends on initView having run.
        mIndustryPopup = new ChooseIndustryPopup(mContext);
        mIndustryPopup.setOutsideTouchable(false);
        mIndustryPopup.setStyle(0);

        // Only these four tabs are deselected by clearTab; mTvMore and mTvFilter open the popup
        // instead and are not part of this group.
        mCates = new TextView[]{mTvAd, mTvProperty, mTvFinancial, mTvCar};
    }

    @Override
    public void initDatas() {
        // A new, empty adapter replaces any earlier one on every call, so the list restarts from
        // whatever loadProcess returns for the current mPage and mCategory.
        mAdapter = new ListProcessAdapter(mContext, new ArrayList<Coupon>());
        // mLvProcess is null until initView has run, so an earlier call, for example from
        // setUserVisibleHint, only builds the adapter and sends no request.
        if (mLvProcess != null) {
            mLvProcess.setAdapter(mAdapter);
            loadProcess(mCategory);
        }
    }

    @Override
    public void initListener() {
        mTvMore.setOnClickListener(this);
        mTvFilter.setOnClickListener(this);
        mTvAd.setOnClickListener(this);
        mTvProperty.setOnClickListener(this);
        mTvFinancial.setOnClickListener(this);
        mTvCar.setOnClickListener(this);

        mIndustryPopup.setOnDoneListener(new ChooseIndustryPopup.OnDoneListener() {

            @Override
            public void onDone(List<Category> cates) {
                // An empty selection leaves the current filter, list and page untouched.
                if (cates.size() > 0) {
                    // Clearing the tabs first means a popup filter is never shown together with a
                    // highlighted tab.
                    clearTab();
                    StringBuffer sb = new StringBuffer();
                    // Names are joined with commas and no trailing separator; for example, names
                    // A, B and C give "A,B,C".
                    for (int i = 0; i < cates.size(); i++) {
                        Category c = cates.get(i);
                        if (i == 0) {
                            sb.append(c.getName());
                        } else {
                            sb.append(",").append(c.getName());
                        }
                    }
                    mCategory = sb.toString();
                    mAdapter.clear();
                    mPage = 1;
                    loadProcess(mCategory);
                }
            }
        });

        mIndustryPopup.setOnDismissListener(new BasePopup.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTvMore.setSelected(false);
            }
        });

        mLvProcess.setOnRefreshListener(new RTPullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reset and reload are posted to the UI thread because they change the
                // adapter.
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.clear();
                        mPage = 1;
                        loadProcess(mCategory);
                    }
                });
            }
        });

        mLvProcess.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {

            @Override
            public void onGetMore() {
                // The page is advanced before the request so that loadProcess reads the new value;
                // if the request fails, failure moves it back.
                mPage++;
                loadProcess(mCategory);
            }
        });
    }

    private void loadProcess(final String cate) {
        // Posts a "List" request for Coupon with the given category and the current mPage. Results
        // are appended to the adapter, so a caller that wants a fresh list must clear the adapter
        // and set mPage to 1 first.
        API<List<Coupon>> api = new API<List<Coupon>>(mContext) {

            @Override
            public void success(final List<Coupon> data) {
                // The adapter and list view are changed only on the UI thread. setResultSize
                // receives the number of items on this page, and sendHandle is called on both the
                // success and the failure path.
                mParent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.add(data);
                        mLvProcess.setResultSize(data.size());
                        mLvProcess.sendHandle();
                    }
                });
            }

            @Override
            public void failure(HttpException e, String errMsg) {
                // Undoes the get-more increment. If page 3 fails, mPage goes back to 2, so the
                // next get-more asks for page 3 again; mPage never drops below 1.
                if (mPage > 1) mPage--;
                mParent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLvProcess.sendHandle();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        RequestParams params = new RequestParams();
        params.put("category", cate);
        params.put("page", mPage + "");
        // The anonymous TypeToken subclass keeps the generic List<Coupon> type at runtime, so the
        // response is parsed as a list of Coupon objects.
        Type type = new TypeToken<List<Coupon>>() {
        }.getType();
        api.post("List", Coupon.class.getSimpleName(), params, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter:
            // Both filter views open the same industry popup, anchored to the view that was
            // clicked.
            case R.id.tv_more:
                mIndustryPopup.show(v);
                break;
            case R.id.tv_ad:
                // Each tab case follows the same steps: deselect everything, empty the list, mark
                // this tab, restart at page 1, set the category from a string resource, then load.
                clearTab();
                mAdapter.clear();
                mTvAd.setSelected(true);
                mPage = 1;
                mCategory = getString(R.string.ad);
                loadProcess(mCategory);
                break;
            case R.id.tv_property:
                clearTab();
                mAdapter.clear();
                mTvProperty.setSelected(true);
                mPage = 1;
                mCategory = getString(R.string.property);
                loadProcess(mCategory);
                break;
            case R.id.tv_financial:
                clearTab();
                mAdapter.clear();
                mTvFinancial.setSelected(true);
                mPage = 1;
                mCategory = getString(R.string.financial);
                loadProcess(mCategory);
                break;
            case R.id.tv_car:
                clearTab();
                mAdapter.clear();
                mPage = 1;
                mTvCar.setSelected(true);
                mCategory = getString(R.string.car);
                loadProcess(mCategory);
                break;
            default:
                break;
        }
    }

    private void clearTab() {
        if (mCates != null) {
            for (TextView tv : mCates) {
                tv.setSelected(false);
            }
            // Cached category flags are reset only once the tab array exists, that is, after
            // initView.
            clearCate();
        }
    }

    // Resets the selection state of the cached categories in the background
    private void clearCate() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Changes the Category objects held in the shared cache list directly, on a new
                // thread, so clearTab returns before the flags are cleared.
                List<Category> cates = Constants.CACHES.CATEGORY_LIST;
                for (Category c : cates) {
                    c.setSelected(false);
                }
            }
        }).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the filter and page are reset and initDatas builds a
        // new adapter; once the views exist, it reloads page 1 with an empty category.
        if (isVisibleToUser) {
            mCategory = "";
            mPage = 1;
            clearTab();
            initDatas();
        }
    }
}
