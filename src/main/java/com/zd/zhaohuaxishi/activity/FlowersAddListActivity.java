/*
 * Lets the user add a name tag to one flower, identified by the flowerId extra. Typing searches
 * existing tags, and the results fill a shared list shown by `TagSearchAdapter`. Tapping a
 * suggestion, or the add button with typed text, goes through `confirmAddTag`: a logged-in user
 * with a non-empty tag gets a confirmation dialog, and anyone not logged in is sent to login.
 * Confirming calls `submitTag`. On success it logs an analytics event, posts a FLOWER_ADD_TAG
 * event, and closes the screen. With position -1 it first opens the recognition result screen.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerSearchItem;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.joooonho.SelectableRoundedImageView;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.ConfirmDialog;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FlowersAddListActivity extends BaseStatActivity implements
		View.OnClickListener {

	private CustomTitleView titleView;
	private LinearLayout addLayout;
	private EditText inputEdit;
	private TextView addButton;
	private ListView listView;

	private TagSearchAdapter adapter;
	private List<FlowerSearchItem> results = new ArrayList<FlowerSearchItem>();
	private boolean searching = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_name_add;
	}

	@Override
	protected void initViews() {
		titleView = (CustomTitleView) findViewById(R.id.customTitleView);
		addLayout = (LinearLayout) findViewById(R.id.llAdd);
		inputEdit = (EditText) findViewById(R.id.etName);
		addButton = (TextView) findViewById(R.id.tvAdd);
		listView = (ListView) findViewById(R.id.lvContent);
		addButton.setOnClickListener(this);
		titleView.setTitleText("添加标签");
	}

	public static void start(Activity activity, String flowerId, int position) {
		Intent it = new Intent(activity, FlowersAddListActivity.class);
		// The EXTRA keys are static, so they can be used here even though they are declared
		// further down.
		it.putExtra(EXTRA_ID, flowerId);
		it.putExtra(EXTRA_POSITION, position);
		activity.startActivity(it);
	}

	public static String EXTRA_VALUE = "KEY_VALUE";
	public static String EXTRA_ID = "KEY_ID";
	public static String EXTRA_POSITION = "KEY_POSITION";

	private String flowerId;
	private int position = 0;

	@Override
	protected void initData() {
		// Position defaults to 0 when absent. -1 is the value `submitTag` treats as coming from
		// recognition.
		position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		adapter = new TagSearchAdapter(context, results);
		listView.setAdapter(adapter);
		this.flowerId = getIntent().getStringExtra(EXTRA_ID);
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty input sends no search and leaves the previous suggestions listed.
				if (!TextUtils.isEmpty(editable.toString())) {
					searchTags(editable.toString());
				}
			}
		});
	}

	public class TagSearchAdapter extends
			BaseListAdapter<FlowerSearchItem> {
		public TagSearchAdapter(Context context, List<FlowerSearchItem> list) {
			super(context, list);
		}

		@Override
		protected View getItemView(int position, View view, ViewGroup parent,
				final FlowerSearchItem data) {
			if (null == view) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_name_add, null);
			}

			SelectableRoundedImageView ivFlower = (SelectableRoundedImageView) this
					.findChildView(view, R.id.ivFlower);
			TextView tvName = (TextView) this.findChildView(view, R.id.tvName);
			TextView tvDetail = (TextView) this.findChildView(view,
					R.id.tvDetail);
			if (!TextUtils.isEmpty(data.imageUrl)) {
				ImageLoaderUtils.getInstance()
						.loadImage(data.imageUrl, ivFlower);
			}
			tvName.setText(data.name);
			tvDetail.setText(data.detail);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A suggestion goes through the same confirm and login checks as typed text.
					confirmAddTag(v, data.name);
				}
			});
			return view;
		}
	}

	private void submitTag(final String tag) {
		ApiRequests.FlowerApi.createFlowerTag(this.flowerId, tag,
				new ResultCallback<String>() {

					@Override
					public void onSuccess(String data) {
						AppUtils2.logEvent(context,
								"find",
								"发现_添加标签提交");
						// Other screens, such as the flower map, react to this event. They mark
						// the flower as identified and raise its count when the tag equals its
						// name.
						EventBus.getDefault().post(
								new FlowerEvent(FlowerEvent.EventType.FLOWER_ADD_TAG,
										tag, flowerId, position));
						toast("添加标签成功！");
						// -1 means the caller wants the recognition result for this flower shown
						// after tagging. Any other position just closes this screen.
						if (position == -1) {
							// goto 鉴定识花结果
							Intent intent = new Intent();
							intent.putExtra("identify_id",
									String.valueOf(flowerId));
							intent.setClass(context,
									RecognizeFinishActivity.class);
							startActivity(intent);
						}
						// The screen closes after every successful submit. A failure only shows a
						// toast and keeps the screen open.
						finish();
					}

					@Override
					public void onStatus(int status) {
						toast("添加标签失败！");
					}
				});
	}

	private void searchTags(String term) {
		ApiRequests.FlowerApi.searchTags(term,
				new ResultCallback<ArrayList<FlowerSearchItem>>() {

					@Override
					public void onSuccess(ArrayList<FlowerSearchItem> data) {
						// Each response replaces the suggestions instead of adding to them.
						results.clear();
						results.addAll(data);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onStatus(int status) {
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAdd:
			// The raw input text is used as the tag. `confirmAddTag` drops it if it is empty.
			String tag = inputEdit.getText().toString();
			confirmAddTag(v, tag);
			break;
		default:
			break;
		}
	}

	private void confirmAddTag(View anchor, final String tag) {
		// The login check comes first, so a user who is not logged in is sent to login even with
		// an empty tag. A logged-in user with an empty tag gets no dialog and no message.
		if (AppSession.getInstance().isLoggedIn()) {
			if (!TextUtils.isEmpty(tag)) {
				ConfirmDialog.create(context, anchor, "确定进行标签添加？",
						new ConfirmDialog.ConfirmDialogListener() {

							@Override
							public void onConfirm() {
								// Nothing is sent until the user confirms; cancelling does
								// nothing.
								submitTag(tag);
							}

							@Override
							public void onCancel() {
							}
						}).show();
			}
		} else {
			toast("请先登录后，再进行标签添加！");
			LoginActivity.start(context);
		}
	}
}
