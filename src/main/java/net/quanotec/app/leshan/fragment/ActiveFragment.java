/*
 * Lists Active items from the server in a pull-to-refresh list, filtered by category and loaded
 * page by page. Every path that loads shares the current filter (mCategory) and page (mPage). The
 * four category tabs, the industry popup, pull-to-refresh, get-more and becoming visible each
 * reset or advance these two fields and then call loadActives. loadActives posts the fields and
 * appends the result to the adapter. A tab or popup choice clears the list and restarts at page 1,
 * get-more only adds the next page, and a failed request steps the page back.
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

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListActiveAdapter;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Active;
import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.view.BasePopup;
import net.quanotec.app.leshan.view.ChooseIndustryPopup;
import net.quanotec.app.leshan.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

@SuppressLint("InflateParams")
public class ActiveFragment extends BaseFragment implements View.OnClickListener {

    private TextView            mTvAd;
    private TextView            mTvProperty;
    private TextView            mTvFinancial;
    private TextView            mTvCar;
    private TextView            mTvMore;
    private TextView            mTvFilter;
    private RTPullListView      mLvActive;
    private TextView[]          mCates;

    /**
     * Page number sent with each request, starting at 1. Get-more raises it before loading, and a
     * failed load lowers it again unless it is already 1.
     */
    private int                 mPage         = 1;
    private ChooseIndustryPopup mIndustryPopup;

    private ListActiveAdapter   mAdapter;
    /**
     * Comma-joined category names sent as "category". It is empty until the popup or a tab supplies a
     * selection.
     */
    private String              mCategory     = "";

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_active, null );
    }

    /**
     * Left empty, so the refresh that BaseFragment runs on resume and when the fragment is
     * unhidden does nothing here.
     */
    @Override
    public void refresh()
    {
    }

    @Override
    public void initView()
    {
        mLvActive = (RTPullListView) findViewById( R.id.lv_active );
        // mIvRight is filled by BaseFragment.initTitleBar, which init() runs before initView.
        mIvRight.setImageResource( R.drawable.default_avatar_center );
        mIvRight.setVisibility( View.VISIBLE );
        mTvAd = (TextView) findViewById( R.id.tv_ad );
        mTvCar = (TextView) findViewById( R.id.tv_car );
        mTvMore = (TextView) findViewById( R.id.tv_more );
        mTvFilter = (TextView) findViewById( R.id.tv_filter );
        mTvProperty = (TextView) findViewById( R.id.tv_property );
        mTvFinancial = (TextView) findViewById( R.id.tv_financial );

        mIndustryPopup = new ChooseIndustryPopup( mContext );
        mIndustryPopup.setOutsideTouchable( false );
        mIndustryPopup.setStyle( 0 );
        // The four tabs form one group, and clearTab deselects all of them before one is selected.
        mCates = new TextView[] { mTvAd, mTvProperty, mTvFinancial, mTvCar };
    }

    @Override
    public void initDatas()
    {
        // initDatas runs both from init() and from setUserVisibleHint, and each call swaps in a
        // fresh empty adapter. The null check skips attaching and loading when initView has not
        // yet looked up the list, such as when setUserVisibleHint runs first.
        mAdapter = new ListActiveAdapter( mContext, new ArrayList<Active>() );
        if ( mLvActive != null )
        {
            mLvActive.setAdapter( mAdapter );
            loadActives( mCategory );
        }
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            // More and filter both open the same industry popup, anchored at the tapped view.
            case R.id.tv_more:
            case R.id.tv_filter:
                mIndustryPopup.show( v );
                break;
            // Each tab case follows the same order: deselect everything, empty the list, mark this
            // tab, restart at page 1 and load with the tab's string resource as category. Example:
            // on page 3 of the unfiltered list, tapping the property tab sends the property string
            // as category and page 1.
            case R.id.tv_ad:
                clearTab();
                mAdapter.clear();
                mTvAd.setSelected( true );
                this.mPage = 1;
                mCategory = getString( R.string.ad );
                loadActives( mCategory );
                break;
            case R.id.tv_property:
                clearTab();
                mAdapter.clear();
                mTvProperty.setSelected( true );
                this.mPage = 1;
                mCategory = getString( R.string.property );
                loadActives( mCategory );
                break;
            case R.id.tv_financial:
                clearTab();
                mAdapter.clear();
                mTvFinancial.setSelected( true );
                this.mPage = 1;
                mCategory = getString( R.string.financial );
                loadActives( mCategory );
                break;
            case R.id.tv_car:
                clearTab();
                mAdapter.clear();
                this.mPage = 1;
                mTvCar.setSelected( true );
                mCategory = getString( R.string.car );
                loadActives( mCategory );
                break;
        }
    }

    private void clearTab()
    {
        // Before initView mCates is null. Nothing is cleared then, the cached category flags
        // included.
        if ( mCates != null )
        {
            for ( TextView textView : mCates )
            {
                textView.setSelected( false );
            }
            clearCate();
        }
    }

    private void clearCate()
    {
        // Resets the selected flag on every cached category on a new thread, so the shared
        // category flags match the cleared tabs. The caller does not wait for the loop, so the
        // load can start while the flags are still being cleared.
        new Thread( new Runnable() {
            @Override
            public void run()
            {
                for ( Category category : Constants.CACHES.CATEGORY_LIST )
                {
                    category.setSelected( false );
                }
            }
        } ).start();
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );
        // Each time the fragment becomes visible, it drops any filter and reloads page 1 from
        // scratch through initDatas. Becoming hidden does nothing.
        if ( isVisibleToUser )
        {
            mCategory = "";
            mPage = 1;
            clearTab();
            initDatas();
        }
    }

    @Override
    public void initListener()
    {
        mTvMore.setOnClickListener( this );
        mTvFilter.setOnClickListener( this );
        mTvAd.setOnClickListener( this );
        mTvProperty.setOnClickListener( this );
        mTvFinancial.setOnClickListener( this );
        mTvCar.setOnClickListener( this );

        mIndustryPopup.setOnDoneListener( new ChooseIndustryPopup.OnDoneListener() {
            @Override
            public void onDone( List<Category> categories )
            {
                // An empty selection from the popup changes nothing, so the previous list and
                // filter stay.
                if ( categories.size() > 0 )
                {
                    clearTab();
                    // Joins the chosen names with commas and no spaces, so names A, B and C give
                    // "A,B,C". This string then replaces any tab category.
                    StringBuffer sb = new StringBuffer();
                    for ( int i = 0; i < categories.size(); i++ )
                    {
                        Category category = categories.get( i );
                        if ( i == 0 )
                        {
                            sb.append( category.getName() );
                        }
                        else
                        {
                            sb.append( "," ).append( category.getName() );
                        }
                    }
                    mCategory = sb.toString();
                    mAdapter.clear();
                    mPage = 1;
                    loadActives( mCategory );
                }
            }
        } );

        mIndustryPopup.setOnDismissListener( new BasePopup.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                // Only the more label is deselected when the popup closes.
                mTvMore.setSelected( false );
            }
        } );

        mLvActive.setOnRefreshListener( new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // The refresh callback posts its work to the UI thread before touching the
                // adapter, and it restarts at page 1 with the current category.
                runOnUIThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        mAdapter.clear();
                        mPage = 1;
                        loadActives( mCategory );
                    }
                } );
            }
        } );

        mLvActive.setOnGetMoreListener( new RTPullListView.OnGetMoreListener() {
            @Override
            public void onGetMore()
            {
                // The page is raised before loading, and if that request fails, failure lowers it
                // back. Example: with page 2 shown, get-more asks for 3; on failure mPage returns
                // to 2, and the next get-more asks for 3 again.
                mPage++;
                loadActives( mCategory );
            }

        } );
    }

    private void loadActives( String cate )
    {
        final API<List<Active>> api = new API<List<Active>>( mContext ) {
            @Override
            public void success( final List<Active> actives )
            {
                // Runs on the UI thread because the adapter and list view change here. Results are
                // appended rather than replaced, so pages build up until a tab, popup choice,
                // refresh or visibility change clears the adapter. This page's item count goes to
                // setResultSize.
                mParent.runOnUiThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        mAdapter.add( actives );
                        mLvActive.setResultSize( actives.size() );
                        mLvActive.sendHandle();
                    }
                } );
            }

            @Override
            public void failure( HttpException exception, String msg )
            {
                // The page is lowered on the calling thread, before the UI work is posted, and
                // page 1 is never lowered.
                if ( mPage > 1 )
                    mPage--;
                // Nothing is added on failure, but sendHandle and notifyDataSetChanged still run
                // on the list and adapter.
                mParent.runOnUiThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        mLvActive.sendHandle();
                        mAdapter.notifyDataSetChanged();
                    }
                } );
            }
        };
        RequestParams params = new RequestParams();
        // The page comes from the mPage field rather than a parameter, so callers set mPage first.
        // cate is the empty string when no filter is chosen.
        params.put( "category", cate );
        params.put( "page", String.valueOf( mPage ) );
        // Posts to "List" with "Active", the simple class name, as the second argument. The
        // anonymous TypeToken subclass carries the generic List<Active> type, which a plain class
        // literal cannot express.
        api.post( "List", Active.class.getSimpleName(), params, new TypeToken<List<Active>>() {
        }.getType() );
    }
}
