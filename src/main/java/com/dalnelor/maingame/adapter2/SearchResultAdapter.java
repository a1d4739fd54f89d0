/*
 * Lists search words, one text row per entry, reusing rows through a holder stored in the view
 * tag.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.SearchWord;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Elements are held as Serializable; getView expects each to be a SearchWord.
	 */
	private ArrayList<Serializable> words;
	private Context context;
	

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	public void setWords(ArrayList<Serializable> words) {
		this.words = words;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows.
		if (this.words != null && this.words.size() > 0) {
			return this.words.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		SearchResultViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(
					R.layout.layout_seach_activity_item, null);
			holder = new SearchResultViewHolder();
			holder.nameView = convertView.findViewById(R.id.seach_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultViewHolder) convertView.getTag();
		}
		// A failed cast or lookup is caught and ignored, so that row keeps its previous text, or
		// the layout's default in a fresh row.
		try {
			SearchWord searchWord=(SearchWord)words.get(index);
			holder.nameView.setText(searchWord.getWord());
		} catch (Exception e) {

		}

		return convertView;
	}

	private class SearchResultViewHolder {
		public TextView nameView;
	}
}
