/*
 * Popup content that shows a grid of name options, each with an image, a name and a praise count,
 * plus an add entry and a cancel action, and is shown through PopupHelper. The constructor
 * inflates the layout and binds the adapter. Clicks on an item's name or image go to the listener,
 * while a click on its praise area reports a selection and closes the popup. Closing only calls
 * the listener given to setOnDismissListener. The add entry is visible only when no current name
 * is given.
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

public class PopNameSelect extends RelativeLayout implements PopupHelper.PopupContent {
    /**
     * Item click handlers call this without a null check, so item clicks need a non-null listener.
     */
    OnNameSelectListener listener;

    /**
     * onAddClick and onItemSelected are each followed by closing the popup; the two click
     * callbacks are not.
     */
    public interface OnNameSelectListener {
        void onAddClick();

        void onItemSelected(int position, NameOption name);

        void onItemImageClick(int position, NameOption name);

        void onItemNameClick(int position, NameOption name);


    }

    public PopNameSelect(Context context, ArrayList<NameOption> nameOptions, String currName, OnNameSelectListener listener) {
        super(context);
        init(context, nameOptions, currName, listener);
    }

    private PopupWindow.OnDismissListener dismissListener;
    private TextView titleView;


    private LinearLayout addLayout;
    private NoRollingGridView contentGrid;
    /**
     * After init this is the same list the adapter holds, not a copy.
     */
    private ArrayList<NameOption> names = new ArrayList<>();
    private boolean enabled = true;
    /**
     * The row whose name equals this has its praise area drawn as selected.
     */
    private String selectedName = null;

    protected void init(Context context, final ArrayList<NameOption> nameOptions, String currName, final OnNameSelectListener listener) {
        // With attachToRoot true, the layout's views become children of this RelativeLayout, and v
        // is this view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.view_name_choose, this, true);
        this.listener = listener;
        this.selectedName = currName;

        this.names = nameOptions;
        titleView = (TextView) v.findViewById(R.id.tvChoose);
        TextView cancelView = (TextView) v.findViewById(R.id.tvCancel);
        addLayout = (LinearLayout) v.findViewById(R.id.llAdd);
        contentGrid = (NoRollingGridView) v.findViewById(R.id.gvContent);


        // The adapter gets the caller's list directly.
        contentGrid.setAdapter(new NameAdapter(context, nameOptions));


        addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }

                // Closes after the callback, so the listener runs while the popup is still
                // attached.
                dismiss();
            }
        });

        // A current name hides the add entry; a null or empty name shows it.
        if(!TextUtils.isEmpty(currName)){
            addLayout.setVisibility(GONE);
        }
        else{
            addLayout.setVisibility(VISIBLE);
        }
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
    public static void show(Context context, View anchorView, ArrayList<NameOption> nameOptions, String currName, OnNameSelectListener listener) {
        PopupHelper.show(context, anchorView, new PopNameSelect(context, nameOptions, currName, listener));
    }

    /**
     * An inner, non-static class, so its rows can reach the popup's listener, selectedName and
     * dismiss.
     */
    public class NameAdapter extends BaseListAdapter<NameOption> {

        public NameAdapter(Context context, List<NameOption> items) {
            super(context, items);
        }

        @Override
        protected View getItemView(final int position, View convertView, ViewGroup parent, final NameOption item) {
            // Recycled rows are reused; the image, texts, listeners and selected state are all set
            // again below, so nothing from an earlier item remains.
            if (convertView == null) {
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
            // Selection goes through the praise area, not the whole row.
            ll_praise.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(position, item);
                    dismiss();

                }
            });
            // item.name must be non-null here; a null selectedName leaves every row unselected.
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
