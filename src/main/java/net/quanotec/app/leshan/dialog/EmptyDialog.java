/*
 * Shows a two-button dialog built from a layout the caller supplies, and sends button taps to
 * subclass callbacks. The constructor creates and shows the AlertDialog at once. It then fills the
 * title, the message and both button labels, and wires the clicks so the ok view calls ok() and
 * the no view calls no(). Neither tap closes the dialog; the subclass calls dismiss() itself.
 */
package net.quanotec.app.leshan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.quanotec.app.leshan.R;

public abstract class EmptyDialog {
    AlertDialog ad;
    TextView    titleView;
    TextView    okView;
    TextView    noView;
    TextView    messageView;
    Context     context;

    public EmptyDialog( Context context,int loayout, String title, String msg, String ok, String no )
    {
        this.context = context;
        ad = new AlertDialog.Builder( context ).create();
        ad.setCanceledOnTouchOutside( false );
        // The dialog is shown before setContentView, so the custom layout replaces the content
        // AlertDialog installs on first show. The layout must contain tv_title, tv_message, tv_no
        // and tv_ok as TextViews, or the casts and setText calls fail.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView( loayout );
        titleView = (TextView) window.findViewById( R.id.tv_title );
        messageView = (TextView) window.findViewById( R.id.tv_message );
        noView = (TextView) window.findViewById( R.id.tv_no );
        okView = (TextView) window.findViewById( R.id.tv_ok );
        titleView.setText( title );
        messageView.setText( msg );
        okView.setText( ok );
        noView.setText( no );

        initListener();
    }

    private void initListener()
    {
        noView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {
                no();
            }
        } );
        okView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {
                ok();
            }
        } );
    }

    public abstract void no();

    public abstract void ok();

    public void setCanceledOnTouchOutside( boolean isCancel )
    {
        ad.setCanceledOnTouchOutside( isCancel );
    }

    public void dismiss()
    {
        ad.dismiss();
    }
}
