/*
 * Base for the app's fragments: it fixes the setup order and supplies shared helpers for
 * navigation, toasts, a loading dialog and the title bar. onCreate stores the host activity as
 * both mContext and mParent. onActivityCreated then runs init(), which calls initTitleBar,
 * initView, initDatas and initListener in that order, so each step can use views found in earlier
 * ones. Subclasses implement those hooks and refresh; refresh runs on resume and on unhide unless
 * the hidden flag is set.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.AccountInfoActivity;

public abstract class BaseFragment extends Fragment
{
    protected static final String TAG          = BaseFragment.class.getSimpleName();

    protected Context             mContext;
    protected Activity            mParent;
    /**
     * Holds the last value given by onHiddenChanged. It starts false, so onResume refreshes until
     * the fragment is first hidden.
     */
    protected boolean             hidden;
    protected ImageLoader         mImageLoader = ImageLoader.getInstance();
    protected TextView            mTvTitle;
    protected TextView            mTvLeft;
    protected TextView            mTvRight;
    protected Button              mBtnLeft;
    protected Button              mBtnRight;
    protected ImageView           mIvLeft;
    protected ImageView           mIvRight;

    private ProgressDialog        mProgressDialog;
    protected int                 mScreenWidth;
    protected int                 mScreenHeight;
    protected int pId;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mContext = getActivity();
        // Both fields hold the same activity. mParent is used where Activity methods are called,
        // such as runOnUiThread, isFinishing and setResult.
        mParent = getActivity();
    }

    /**
     * 初始化
     */
    public void init()
    {
        // initTitleBar goes first, so the title views and screen size are set before the
        // subclass's initView, which may use them.
        initTitleBar();
        initView();
        initDatas();
        initListener();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // Runs after onCreateView, so getView() returns the inflated layout during every init
        // step.
        init();
    }

    @Override
    public void onHiddenChanged( boolean hidden )
    {
        super.onHiddenChanged( hidden );
        this.hidden = hidden;
        if ( !hidden )
        {
            refresh();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( !hidden )
        {
            refresh();
        }
    }

    /* 刷新 */
    public abstract void refresh();

    /* 初始化视图 */
    public abstract void initView();

    /* 初始化数据 */
    public abstract void initDatas();

    /* 添加监听 */
    public abstract void initListener();

    /**
     * 查找组件
     * 
     * @param id
     * @return
     */
    protected View findViewById( int id )
    {
        // Searches only the fragment's own view, so it is valid only while that view exists.
        return getView().findViewById( id );
    }

    /**
     * 显示消息
     * 
     * @param info
     */
    public void showText( String info )
    {
        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转
     * 
     * @param cla
     */
    public void intent( Class<?> cla )
    {
        Intent intent = new Intent( mContext, cla );
        startActivity( intent );
    }

    @SuppressLint("NewApi" )
    @SuppressWarnings( "deprecation" )
    protected void initTitleBar()
    {
        try
        {
            // The cast needs mContext to be an Activity, which holds because onCreate sets it from
            // getActivity(). The screen size is read before the title views are looked up.
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize( size );
            mScreenWidth = size.x;
            mScreenHeight = size.y;

            mTvTitle = (TextView) getView().findViewById( R.id.tv_title );
            mTvLeft = (TextView) getView().findViewById( R.id.tv_left );
            mTvRight = (TextView) getView().findViewById( R.id.tv_right );
            mBtnLeft = (Button) getView().findViewById( R.id.btn_left );
            mBtnRight = (Button) getView().findViewById( R.id.btn_right );
            mIvLeft = (ImageView) getView().findViewById( R.id.iv_left );
            mIvRight = (ImageView) getView().findViewById( R.id.iv_right );
            // Only iv_right and tv_left are configured here, and each only when the layout has it;
            // tapping the right image opens AccountInfoActivity.
            if ( mIvRight != null )
            {
                mIvRight.setImageResource( R.drawable.default_avatar_center );
                mIvRight.setVisibility( View.VISIBLE );
                mIvRight.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                        intent( AccountInfoActivity.class );
                    }
                } );
            }
            if ( mTvLeft != null )
            {
                mTvLeft.setText( getString(R.string.app_name) );
                mTvLeft.setVisibility( View.VISIBLE );
            }
        }
        catch ( Exception e )
        {
            // Any exception while measuring or looking up views is logged, and the rest of the
            // title-bar setup is skipped. init() still goes on to initView.
            e.printStackTrace();
            Log.e( TAG, "not title bar" );
        }
    }

    /**
     * 完成
     */
    protected void finish()
    {
        getActivity().finish();
    }

    /**
     * 显示加载框
     * 
     * @param message
     * @return
     */
    @SuppressLint("InlinedApi" )
    @SuppressWarnings( "deprecation" )
    public ProgressDialog showLoad( String message )
    {
        // A dialog that is already showing is reused by changing its message, so repeated calls
        // never stack dialogs. Example: showLoad("a") then showLoad("b") leaves one dialog reading
        // "b". The method returns null when the activity is finishing and no dialog was ever made.
        if ( (mProgressDialog != null && mProgressDialog.isShowing()) || mParent.isFinishing() )
        {
            // A finishing screen gets no new dialog.
            if ( mProgressDialog != null )
            {
                mProgressDialog.setMessage( message );
            }
        }
        else
        {
            mProgressDialog = new ProgressDialog( mContext, ProgressDialog.THEME_TRADITIONAL );
            mProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            mProgressDialog.setCanceledOnTouchOutside( false );
            mProgressDialog.setMessage( message );
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    /**
     * 取消加载框
     */
    public void loadDismiss()
    {
        // Dismisses the last dialog made by showLoad and is skipped while the activity is
        // finishing. It does nothing if no dialog was ever shown.
        if ( mProgressDialog != null && !mParent.isFinishing() )
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 跳转，并且接受回调结果
     * 
     * @param cls
     * @param bundle
     * @param requestCode
     */
    protected void intentForResult( Class<?> cls, Bundle bundle, int requestCode )
    {
        Intent intent = new Intent( mContext, cls );
        // The bundle is optional here, and a null bundle sends the intent without extras.
        if ( bundle != null )
        {
            intent.putExtras( bundle );
        }
        startActivityForResult( intent, requestCode );
    }

    /**
     * 跳转，并且接受回调结果
     * 
     * @param cls
     *            要跳转的类
     * @param requestCode
     *            接受回调使用的请求Code
     */
    protected void intentForResult( Class<?> cls, int requestCode )
    {
        intentForResult( cls, null, requestCode );
    }

    /**
     * 跳转，并且接受回调结果
     * 
     * @param cls
     *            要跳转的类
     */
    protected void intentForResult( Class<?> cls )
    {
        // Passes -1 as the request code.
        intentForResult( cls, -1 );
    }

    /**
     * 跳转方法
     * 
     * @param cls
     * @param bundle
     */
    protected void intent( Class<?> cls, Bundle bundle )
    {
        Intent intent = new Intent( mContext, cls );
        // Unlike intentForResult, this overload does not null-check the bundle.
        intent.putExtras( bundle );
        startActivity( intent );
    }

    /**
     * 用户Fragment的有回调Activity使用
     * 
     * @param resultCode
     * @param bundle
     */
    protected void finishForResult( int resultCode, Bundle bundle )
    {
        // The result is set on the host activity before finishing, so it reaches whoever started
        // that activity for a result.
        mParent.setResult( resultCode, new Intent().putExtras( bundle ) );
        finish();
    }

    /**
     * 有回调Fragment使用
     * 
     * @param bundle
     */
    protected void finishForResult( Bundle bundle )
    {
        // Always reports RESULT_OK.
        finishForResult( Activity.RESULT_OK, bundle );
    }

    /**
     * 运行在UI线程
     * 
     * @param runnable
     */
    protected void runOnUIThread( Runnable runnable )
    {

        // Posts through the host activity, which runs the runnable at once when the caller is
        // already on the UI thread.
        mParent.runOnUiThread( runnable );
    }
}
