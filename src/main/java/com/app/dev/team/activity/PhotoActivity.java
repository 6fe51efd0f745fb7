/*
 * Builds the gallery screen from the files Utils.getListFiles returns for the recorder's folder,
 * shows each one as a two-line row, and opens VideoActivity with the picked file's path. The items
 * list is read once in onCreate and is shared by the adapter and the click listener, so a row's
 * position indexes the same Item in both. Closing the screen calls MainService.showPanel.
 */
package com.app.dev.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.dev.team.model.Item;
import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.service.MainService;
import com.app.dev.team.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the recordings with name, size and date; a tap plays one.
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The folder comes from Utils.getForderPhoto with the app's screen_recorder string, and
        // only recordings end up in the list: PhotoActivityTest checks that a stray notes.txt in
        // the folder is left out.
        File folder = new File(Utils.getForderPhoto(getString(R.string.screen_recorder)));
        final ArrayList<Item> items = Utils.getListFiles(folder, this);
        ListView listView = (ListView) findViewById(R.id.lv_video);
        // simple_list_item_2 provides text1 and text2; the base getView fills text1 from the
        // Item's toString, and the override below then writes over it.
        listView.setAdapter(new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // text2 joins the readable size and the date with two spaces, so a 1536-byte file
                // gives a line that starts with 1.5 KB.
                Item item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(Utils.readableFileSize(item.getSize()) + "  " + item.getDate());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoActivity.this, VideoActivity.class);
                // The extra key has to be "path", because that is the key VideoActivity reads.
                intent.putExtra("path", items.get(position).getPath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shows the panel again, which the gallery tap hid.
        MainService.showPanel(this);
    }
}
