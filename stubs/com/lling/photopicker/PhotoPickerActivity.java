// Stand-in for the PhotoPicker library's PhotoPickerActivity: lists the device's images, returns up to "max_num" picked paths under "picker_result".
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zd.zhaohuaxishi.R;

import java.util.ArrayList;
import java.util.List;

import album.Image;
import app.media.AlbumLoader;
import app.media.ImageUtil;

public class PhotoPickerActivity extends Activity {

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxNum = getIntent().getIntExtra("max_num", 9);
        // Only the all-images group is shown; unlike the library's picker there is no folder
        // choice or camera tile, and no extra but max_num is read.
        for (Image image : AlbumLoader.groupImagesByFolder(this).get("所有图片").getImages()) {
            paths.add(image.getPath());
        }

        GridView grid = (GridView) findViewById(R.id.gvPicker);
        final PhotoAdapter adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the picture; once max_num are picked, further pictures are not added.
                String path = paths.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < maxNum) {
                    picked.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.tvPickerDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picked.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
                }
                finish();
            }
        });
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            String path = paths.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivPickerImage);
            imageView.setImageBitmap(ImageUtil.decodeScaled(path, 200, 200));
            convertView.setSelected(picked.contains(path));
            return convertView;
        }
    }
}
