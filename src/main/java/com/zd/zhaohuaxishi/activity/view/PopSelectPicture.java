/*
 * Popup content offering two picture sources, taking a photo or choosing from the album, plus
 * cancel, and shown through PopupHelper. The two source buttons only report to the listener and do
 * not close the popup. Only cancel closes it, by calling the listener given to
 * setOnDismissListener.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cy.widgetlibrary.view.PopupHelper;
import com.zd.zhaohuaxishi.R;

/**
 * 选择图片来源的弹出视图
 *
 */
public class PopSelectPicture extends RelativeLayout implements PopupHelper.PopupContent {
    public interface OnPictureSourceListener {
        void onTakePictureClick();
        
        void onChooseFromAlbumClick();
    }
    
    /**
     * A null listener is allowed; the source buttons then do nothing.
     */
    public PopSelectPicture(Context context, OnPictureSourceListener listener) {
        super(context);
        init(context, listener);
    }

    private PopupWindow.OnDismissListener dismissListener;

    protected void init(Context context, final OnPictureSourceListener listener) {
        // With attachToRoot true the inflated views become children of this view, and v is this
        // view.
        View v = LayoutInflater.from(context).inflate(
                R.layout.pop_select_picture, this, true);
        
        v.findViewById(R.id.take_pictures_immediately).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open after this; closing it is left to the listener's owner.
                if(listener != null) {
                    listener.onTakePictureClick();
                }
            }
        });
        
        v.findViewById(R.id.choose_from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onChooseFromAlbumClick();
                }
            }
        });
        
        v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Only notifies the listener; removing the window is left to whoever set it.
     */
    protected void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
    
    /**
     * Creates new content for each call and passes it to PopupHelper with the anchor view.
     */
    public static void show(Context context, View anchorView, OnPictureSourceListener listener) {
        PopupHelper.show(context, anchorView, new PopSelectPicture(context, listener));
    }
}
