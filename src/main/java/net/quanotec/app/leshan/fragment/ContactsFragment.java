/*
 * Lists users from the server in a pull-to-refresh list. The list can be filtered by a category
 * tab, by the industry popup or by a search keyword. Three fields carry the query, mCategory, mKey
 * and mPage, and every trigger resets or advances them before calling loadUser. loadUser posts the
 * fields and appends the returned users to the adapter. A category choice clears the keyword and a
 * search clears the category, so at most one of the two is non-empty. The adapter is built once in
 * initView, and the list is first filled when the fragment becomes visible.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListContactsAdapter;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.view.BasePopup;
import net.quanotec.app.leshan.view.ChooseIndustryPopup;
import net.quanotec.app.leshan.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

@SuppressLint("InflateParams")
public class ContactsFragment extends BaseFragment implements View.OnClickListener {

    private TextView            mTvAd;
    private TextView            mTvProperty;
    private TextView            mTvFinancial;
    private TextView            mTvCar;
    private TextView            mTvMore;
    private TextView            mTvFilter;
    private RTPullListView      mLvContacts;
    private EditText            mEtSearch;

    private TextView[]          mCates;

    private ChooseIndustryPopup mIndustryPopup;
    private ImageView           mIvSearch;
    private String              mCategory = "";
    /**
     * Search keyword sent as "key", empty when no search is active.
     */
    private String              mKey      = "";
    /**
     * Page sent with each request, starting at 1. Get-more raises it, and a failed load lowers it
     * again.
     */
    private int                 mPage     = 1;
    private ListContactsAdapter mAdapter;

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_contacts, null );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // refresh is empty, so both this call and the one in BaseFragment.onResume do nothing.
        refresh();
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );
        // Becoming visible resets category, keyword and page, then reloads page 1 unfiltered
        // through initMyDatas. Becoming hidden does nothing.
        if ( isVisibleToUser )
        {
            mCategory = "";
            mKey = "";
            mPage = 1;
            clearTab();
            initMyDatas();
        }
    }

    private void clearCate()
    {
        // Clears the selected flag of each cached category on a new thread, and the caller does
        // not wait for it.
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
    public void initView()
    {
        mLvContacts = (RTPullListView) findViewById( R.id.lv_contacts );
        mTvAd = (TextView) findViewById( R.id.tv_ad );
        mTvCar = (TextView) findViewById( R.id.tv_car );
        mTvMore = (TextView) findViewById( R.id.tv_more );
        mTvFilter = (TextView) findViewById( R.id.tv_filter );
        mIvSearch = (ImageView) findViewById( R.id.iv_search );
        mEtSearch = (EditText) findViewById( R.id.et_search );
        mTvProperty = (TextView) findViewById( R.id.tv_property );
        mTvFinancial = (TextView) findViewById( R.id.tv_financial );

        mIndustryPopup = new ChooseIndustryPopup( mContext );
        mIndustryPopup.setOutsideTouchable( false );
        mIndustryPopup.setStyle( 0 );
        mCates = new TextView[] { mTvAd, mTvProperty, mTvFinancial, mTvCar };

        // The adapter is built here once and kept; later loads only clear and refill it.
        mAdapter = new ListContactsAdapter( mContext, new ArrayList<User>() );
        mLvContacts.setAdapter( mAdapter );
    }

    public void initMyDatas()
    {
        // Empties the list and loads with the current category and keyword. It leaves mPage alone,
        // so callers reset the page first.
        mAdapter.clear();
        loadUser( mCategory, mKey );

    }

    /**
     * Left empty; the first data comes from initMyDatas when the fragment becomes visible.
     */
    @Override
    public void initDatas()
    {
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
        // The search icon shares this click handler with the tabs and the popup openers.
        mIvSearch.setOnClickListener( this );

        mIndustryPopup.setOnDoneListener( new ChooseIndustryPopup.OnDoneListener() {
            @Override
            public void onDone( List<Category> categories )
            {
                // An empty popup selection leaves the list, page, keyword and category unchanged.
                if ( categories.size() > 0 )
                {
                    clearTab();
                    // Names are joined with commas and no spaces, so A and B give "A,B".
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
                    mKey = "";
                    // This request sends null as the key while mKey is now empty. Later refresh
                    // and get-more calls send the empty string instead.
                    loadUser( mCategory, null );
                }
            }
        } );

        mIndustryPopup.setOnDismissListener( new BasePopup.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                mTvMore.setSelected( false );
            }
        } );

        // The refresh posts to the UI thread, empties the list and reloads page 1, keeping both
        // category and keyword.
        mLvContacts.setOnRefreshListener( new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                runOnUIThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        mAdapter.clear();
                        mPage = 1;
                        loadUser( mCategory, mKey );
                    }
                } );
            }
        } );

        mLvContacts.setOnGetMoreListener( new RTPullListView.OnGetMoreListener() {
            @Override
            public void onGetMore()
            {
                // Raised before loading, and on failure loadUser's callback lowers it again.
                // Example: a request for page 3 fails, mPage returns to 2, and the next get-more
                // asks for 3 again.
                mPage++;
                loadUser( mCategory, mKey );
            }

        } );
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.tv_more:
            case R.id.tv_filter:
                // More and filter open the same popup, anchored at the tapped view.
                mIndustryPopup.show( v );
                break;
            // Each tab resets the page and clears the keyword, so a tab choice ends any search.
            // The tab's string resource becomes the category.
            case R.id.tv_ad:
                clearTab();
                mAdapter.clear();
                mTvAd.setSelected( true );
                mPage = 1;
                mKey = "";
                mCategory = getString( R.string.ad );
                loadUser( mCategory, mKey );
                break;
            case R.id.tv_property:
                clearTab();
                mAdapter.clear();
                mTvProperty.setSelected( true );
                mPage = 1;
                mKey = "";
                mCategory = getString( R.string.property );
                loadUser( mCategory, mKey );
                break;
            case R.id.tv_financial:
                clearTab();
                mAdapter.clear();
                mTvFinancial.setSelected( true );
                mPage = 1;
                mKey = "";
                mCategory = getString( R.string.financial );
                loadUser( mCategory, mKey );
                break;
            case R.id.tv_car:
                clearTab();
                mAdapter.clear();
                mPage = 1;
                mTvCar.setSelected( true );
                mKey = "";
                mCategory = getString( R.string.car );
                loadUser( mCategory, mKey );
                break;
            case R.id.iv_search:
                // Empty search text changes nothing; the list, page, keyword and category stay as
                // they are.
                if ( !mEtSearch.getText().toString().isEmpty() )
                {
                    // A search resets the page, empties the list and clears the category, but
                    // leaves the tab highlight as it was. Example: text "li" sends category "",
                    // key "li" and page 1.
                    mPage = 1;
                    mKey = mEtSearch.getText().toString();
                    mAdapter.clear();
                    mCategory = "";
                    loadUser( mCategory, mKey );
                }
                break;
        }
    }

    private void clearTab()
    {
        // Deselects all four tabs, then the cached category flags.
        for ( TextView textView : mCates )
        {
            textView.setSelected( false );
        }
        clearCate();
    }

    private void loadUser( String cate, String key )
    {
        final API<List<User>> api = new API<List<User>>( mContext ) {
            @Override
            public void success( final List<User> users )
            {
                // Results are appended, so pages build up until something clears the adapter. This
                // page's item count goes to setResultSize.
                mParent.runOnUiThread( new Runnable() {
                    @Override
                    public void run()
                    {

                        mAdapter.add( users );
                        mLvContacts.setResultSize( users.size() );
                        mLvContacts.sendHandle();
                    }
                } );
            }

            @Override
            public void failure( HttpException exception, String msg )
            {
                mParent.runOnUiThread( new Runnable() {
                    @Override
                    public void run()
                    {

                        // The page rollback happens inside the posted runnable on the UI thread,
                        // and page 1 is never lowered.
                        if ( mPage > 1 )
                        {
                            mPage--;
                        }
                        mLvContacts.sendHandle();
                        mAdapter.notifyDataSetChanged();
                    }
                } );
            }
        };
        RequestParams params = new RequestParams();
        // Category and key come from the arguments and the page from mPage. The key may be "" or,
        // after a popup choice, null.
        params.put( "category", cate );
        params.put( "page", String.valueOf( mPage ) );
        params.put( "key", key );
        // Logs the three values run together with no separators. Category "", key "li" and page 1
        // log "li1", and a null key appears as "null".
        Log.d( TAG, cate + key + mPage );
        // Posts to "List" with "User", the simple class name, as the second argument. The
        // TypeToken carries the List<User> type, which a class literal cannot express.
        api.post( "List", User.class.getSimpleName(), params, new TypeToken<List<User>>() {
        }.getType() );
    }
}
