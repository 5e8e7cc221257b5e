/*
 * Lists the current user's messages. initData makes one request, passing 1 and 50. On success it
 * binds the returned list to the list view through a BaseListAdapter that fills the item_message
 * layout with each message's text and creation time. Any failure status shows a toast and leaves
 * the list empty.
 */
package com.zd.zhaohuaxishi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

import java.util.ArrayList;

import api.ApiRequests;
import api.ResultCallback;
import model.FlowerMessage;

/**
 * 我的消息：别人对我的上传的鉴定和点赞，最新的在前
 */
public class MessageActivity extends BaseStatActivity {
    private ListView listView;

    /**
     * Needs no extras; everything is loaded in initData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {
        ((CustomTitleView) findViewById(R.id.customTitleView)).setTitleText("消息");
        listView = (ListView) findViewById(R.id.lvContent);
    }

    @Override
    protected void initData() {
        ApiRequests.FlowerApi.getMessages(1, 50, new ResultCallback<ArrayList<FlowerMessage>>() {
            @Override
            public void onSuccess(ArrayList<FlowerMessage> messages) {
                // Every successful load sets a new adapter, replacing any earlier one.
                listView.setAdapter(new BaseListAdapter<FlowerMessage>(context, messages) {
                    @Override
                    protected View getItemView(int position, View convertView, ViewGroup parent, FlowerMessage item) {
                        // A recycled row already holds item_message, so only new rows are
                        // inflated; both text fields are set every time, so a reused row never
                        // keeps an older message.
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.item_message, parent, false);
                        }
                        ((TextView) findChildView(convertView, R.id.tvContent)).setText(item.text);
                        ((TextView) findChildView(convertView, R.id.tvTime)).setText(item.createTime);
                        return convertView;
                    }
                });
            }

            @Override
            public void onStatus(int status) {
                toast("数据请求失败！");
            }
        });
    }
}
