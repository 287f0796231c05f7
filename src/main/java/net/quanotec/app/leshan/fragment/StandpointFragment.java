/*
 * Shows a paged list of opinions in a pull-to-refresh list view. mPage is shared by three entry
 * points: initDatas loads page 1, pulling down clears the adapter and reloads page 1, and getting
 * more increments the page before loading. loadPoints appends each returned page and reports its
 * size to the list; on failure it steps the page back so the next get-more asks for the same page
 * again. Tapping a row logs a LOOK analytics event and opens the detail screen with that opinion.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.PointDetailActivity;
import net.quanotec.app.leshan.adapter.ListPointAdapter;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Opinion;
import net.quanotec.app.leshan.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class StandpointFragment extends BaseFragment implements View.OnClickListener {
	private RTPullListView mLvPoint;
	private ListPointAdapter mAdapter;

	private int mPage = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_standpoint, null);
	}
	
	@Override
	public void refresh() {
	}

	@Override
	public void initView() {
		mLvPoint = (RTPullListView) findViewById(R.id.lv_standpoint);
	}

	@Override
	public void initDatas() {
		mAdapter = new ListPointAdapter(mContext, new ArrayList<Opinion>());
		mLvPoint.setAdapter(mAdapter);
		loadPoints();
	}

	@Override
	public void initListener() {
		mLvPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one ahead of the adapter index, so position 3 reads
				// adapter item 2.
				Opinion opinion = mAdapter.get(position-1);
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("type", Opinion.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("opinionId", String.valueOf(opinion.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);
				Bundle b = new Bundle();
				b.putSerializable(Opinion.class.getSimpleName(), opinion);
				intent(PointDetailActivity.class, b);
			}
		});
		mLvPoint.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.clear();
						// Clearing first and resetting to page 1 keeps refreshed results from
						// being appended after the old ones.
						mPage = 1;
						loadPoints();
					}
				});
			}
		});

		mLvPoint.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				mPage++;
				loadPoints();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * @method desc description : 加载观点列表
	 */
	private void loadPoints() {
		API<List<Opinion>> api = new API<List<Opinion>>(mContext) {

			@Override
			public void success(final List<Opinion> opinions) {
				mParent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.add(opinions);
						// The list view is given the number of items in this page and then
						// signalled that loading has ended.
						mLvPoint.setResultSize(opinions.size());
						mLvPoint.sendHandle();
					}
				});
			}

			@Override
			public void failure(HttpException exception, String msg) {
				// Undoing the increment from onGetMore means a failed page 3 request leaves mPage
				// at 2, so the next get-more asks for page 3 again; page 1 is never lowered.
				if (mPage > 1) {
					mPage--;
				}
				mParent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLvPoint.sendHandle();
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		// The TypeToken carries the generic List<Opinion> type so the response can be parsed into
		// a list of opinions.
		api.request("List", Opinion.class.getSimpleName(), mPage, null,
				new TypeToken<List<Opinion>>() {
				}.getType());
	}
}
