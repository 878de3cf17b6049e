package com.bravadex.askedasynctask;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

public class AskedAsyncTask extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the adapter, so the adapter attaches to the list this layout
		// supplies.
		setContentView(R.layout.main);
		Log.e("aaa", String.valueOf("你好".hashCode()) + "aa");
		setListAdapter(new DemoImageAdapter(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.asked_async_task, menu);
		// Returning true makes the menu show; false would hide it.
		return true;
	}

}
