/*
 * A search screen for spots and flower names. Whenever the input changes and is not empty, a
 * `searchTagsAndPoi` request runs. Each successful response replaces the shared `results` list and
 * refreshes the adapter. Tapping a result opens a spot detail screen for type 0 and a flower
 * detail screen for any other type. The tvAdd button searches the current input text.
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

import java.util.ArrayList;
import java.util.List;

public class FlowerPoiSearchActivity extends BaseStatActivity implements
		View.OnClickListener {

	private CustomTitleView titleView;
	private LinearLayout addLayout;
	private EditText searchInput;
	private TextView addButton;
	private ListView resultList;

	private SearchResultAdapter adapter;
	private List<FlowerSearchItem> results = new ArrayList<FlowerSearchItem>();
	private boolean searching = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_name_search;
	}

	@Override
	protected void initViews() {
		titleView = (CustomTitleView) findViewById(R.id.customTitleView);
		addLayout = (LinearLayout) findViewById(R.id.llAdd);
		searchInput = (EditText) findViewById(R.id.etName);
		addButton = (TextView) findViewById(R.id.tvAdd);
		resultList = (ListView) findViewById(R.id.lvContent);
		addButton.setOnClickListener(this);
		titleView.setTitleText("搜索景点或花卉");
	}

	public static void start(Activity activity) {
		Intent it = new Intent(activity, FlowerPoiSearchActivity.class);
		activity.startActivity(it);
	}


	@Override
	protected void initData() {
		// The adapter is given the same `results` instance, so `searchFlowers` updates the list
		// simply by changing its contents.
		adapter = new SearchResultAdapter(context, results);
		resultList.setAdapter(adapter);
		searchInput.addTextChangedListener(new TextWatcher() {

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
				// Clearing the box sends no request, so the last results stay on screen.
				if (!TextUtils.isEmpty(editable.toString())) {
					searchFlowers(editable.toString());
				}
			}
		});
	}

	public class SearchResultAdapter extends
			BaseListAdapter<FlowerSearchItem> {
		public SearchResultAdapter(Context context, List<FlowerSearchItem> list) {
			super(context, list);
		}

		@Override
		protected View getItemView(int position, View view, ViewGroup parent,
				final FlowerSearchItem data) {
			// Rows are recycled through convertView, and only inflated when none is given.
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
			// The listener is set on every bind, so a recycled row opens its current item and not
			// the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openResult(data.name, data.type);
				}
			});
			return view;
		}
	}

	public static String EXTRA_VALUE = "KEY_VALUE";
	public static String EXTRA_ID = "KEY_ID";
	public static String EXTRA_POSITION = "KEY_POSITION";

	// type 为 0 时是景点（"城市:地址"），否则是花卉名称
	private void openResult(String name, int type) {
		// For type 0 the name must hold a ':' separator. For example "A:B" gives city "A" and
		// address "B", and any text after a second ':' is dropped.
		if (type == 0) {
			Intent intent = new Intent();
			String[] strs = name.split(":");
			intent.putExtra("city", strs[0]);
			intent.putExtra("address", strs[1]);
			intent.setClass(context, PoiDetailActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.setClass(context, FlowerDetailActivity.class);
			startActivity(intent);
		}
	}

	private void searchFlowers(String term) {
		ApiRequests.FlowerApi.searchTagsAndPoi(term,
				new ResultCallback<ArrayList<FlowerSearchItem>>() {

					@Override
					public void onSuccess(ArrayList<FlowerSearchItem> data) {
						// Clearing before adding means the list shows only the latest response and
						// never piles up earlier results.
						results.clear();
						results.addAll(data);
						adapter.notifyDataSetChanged();
					}

					// A failed status is ignored, so the previous results stay as they were.
					@Override
					public void onStatus(int status) {
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAdd:
			// Unlike the text watcher, this sends the input even when it is empty.
			searchFlowers(searchInput.getText().toString());
			break;
		default:
			break;
		}
	}
}
