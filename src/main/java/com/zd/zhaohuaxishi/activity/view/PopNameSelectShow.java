/*
 * Read-only variant of the name popup: the same grid of options with image, name and praise count,
 * but no add entry and no selection callback. Name and image clicks go to the listener without
 * closing the popup. The cancel action closes it by calling the listener given to
 * setOnDismissListener, and the row matching the current name is marked selected.
 */
package com.zd.zhaohuaxishi.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.NameOption;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.NoRollingGridView;
import com.cy.widgetlibrary.view.PopupHelper;
import com.joooonho.SelectableRoundedImageView;
import com.zd.zhaohuaxishi.R;

import java.util.ArrayList;
import java.util.List;

public class PopNameSelectShow extends RelativeLayout implements PopupHelper.PopupContent {
    /**
     * Item click handlers call this without a null check, so item clicks need a non-null listener.
     */
    OnShowNameListener listener;

    public interface OnShowNameListener {
        void onItemImageClick(int position, NameOption name);
        void onItemNameClick(int position, NameOption name);


    }

    public PopNameSelectShow(Context context, ArrayList<NameOption> nameOptions, String currName, OnShowNameListener listener) {
        super(context);
        init(context, nameOptions, currName, listener);
    }

    private PopupWindow.OnDismissListener dismissListener;

    private NoRollingGridView gridView;
    /**
     * After init this is the same list the adapter holds, not a copy.
     */
    private ArrayList<NameOption> names = new ArrayList<>();
    private boolean enabled = true;
    /**
     * Only marks the matching row's praise area; clicks here never change it.
     */
    private String selectedName = null;

    protected void init(Context context, final ArrayList<NameOption> nameOptions, String currName, final OnShowNameListener listener) {
        // With attachToRoot true the layout's views become children of this view, and v is this
        // view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.view_name_choose_show, this, true);
        this.listener = listener;
        this.selectedName = currName;
        this.names = nameOptions;
        gridView = (NoRollingGridView) v.findViewById(R.id.gvContent);
        TextView cancelView = (TextView) v.findViewById(R.id.tvCancel);
        // The adapter shares the caller's list.
        gridView.setAdapter(new ShowNameAdapter(context, nameOptions));
        cancelView.setOnClickListener(new OnClickListener() {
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
     * Builds new content for each call and hands it to PopupHelper together with the anchor view.
     */
    public static void show(Context context, View anchorView, ArrayList<NameOption> nameOptions, String currName, OnShowNameListener listener) {
        PopupHelper.show(context, anchorView, new PopNameSelectShow(context, nameOptions, currName, listener));
    }

    public class ShowNameAdapter extends BaseListAdapter<NameOption> {

        public ShowNameAdapter(Context context, List<NameOption> items) {
            super(context, items);
        }

        @Override
        protected View getItemView(final int position, View convertView, ViewGroup parent, final NameOption item) {
            if (convertView == null) {
                // Shares the row layout with PopNameSelect, but rows here come only from this
                // adapter, so the praise area never gets a click listener.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_name_choose, null);
            }

            SelectableRoundedImageView iv_flower = (SelectableRoundedImageView) findChildView(convertView, R.id.ivFlower);
            TextView tv_name = (TextView) findChildView(convertView, R.id.tvName);
            LinearLayout ll_praise = (LinearLayout) findChildView(convertView, R.id.llPraise);
            TextView tv_praise = (TextView) findChildView(convertView, R.id.tvPraise);

            // A null or empty URL shows the placeholder drawable instead of loading an image.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ImageLoaderUtils.getInstance().loadImage(item.imageUrl, iv_flower);
            }
            else{
                iv_flower.setImageResource(R.drawable.no_flower);
            }
            tv_name.setText(item.name);
            // Concatenating with an empty string turns the count into a String for setText.
            tv_praise.setText(item.praiseCount + "");


            tv_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemNameClick(position, item);
                }
            });
            iv_flower.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemImageClick(position, item);

                }
            });
            // Both branches set the state, so a recycled row never keeps an old selection;
            // item.name must be non-null.
            if(item.name.equals(selectedName)){
                ll_praise.setSelected(true);
            }
            else{

                ll_praise.setSelected(false);
            }
            return convertView;
        }
    }
}
