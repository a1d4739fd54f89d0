/*
 * Runs the search screen: the title bar is switched to a search box, saved search words from
 * CacheStore fill a grid, and a query from the box or a tapped word replaces the grid with a
 * two-page result pager. The first query builds the pager through showResults, which also sets the
 * fragments field; later queries from the box post a Tag on the default EventBus instead of
 * rebuilding it. setupListeners keeps the radio group and the pager on the same page, and the soft
 * keyboard is hidden on each search and whenever the screen pauses.
 */
package com.dalnelor.maingame.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.bean.SearchWord;
import com.dalnelor.maingame.bean.Tag;
import com.dalnelor.maingame.cache.CacheStore;
import com.dalnelor.maingame.toolviews.SearchView;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.adapter2.SearchResultAdapter;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
	private RelativeLayout titleTextLayout, titleSearchLayout;
	private LinearLayout searchLayout;
	private GridView searchGrid;
	private EditText searchEditText;
	private ImageView searchButton;
	private SearchView searchView;
	private RadioGroup searchRadioGroup;
	private ViewPager searchViewPager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach);

		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when the screen is left, so it is not left open.
		common.ui.input.KeyboardUtil.hideSoftInput(this, searchView);
	}

	@Override
	public void findById() {
		titleTextLayout = findViewById(R.id.title_text_relativeLayout);
		// The shared title layout is switched from text mode to search mode.
		titleTextLayout.setVisibility(View.GONE);
		titleSearchLayout = findViewById(R.id.title_serach_linearLayout);
		titleSearchLayout.setVisibility(View.VISIBLE);
		searchLayout = findViewById(R.id.search_linear);
		searchGrid = findViewById(R.id.search_gridview);
		searchView = findViewById(R.id.searchview);
		searchButton = findViewById(R.id.search_btn);
		searchEditText = findViewById(R.id.search_et_input);
		searchRadioGroup = findViewById(R.id.search_radioGroup);
		searchViewPager = findViewById(R.id.search_viewPager);
		searchViewPager.setOffscreenPageLimit(0);
		searchButton.setOnClickListener(this);

		// Called after all the views above are found, since the listeners use searchEditText,
		// searchRadioGroup and searchViewPager.
		setupListeners();
	}

	@Override
	public void inItView() {
		SearchWord s = new SearchWord();
		// The result is cast to ArrayList, so the store must return that type or the cast throws
		// ClassCastException.
		final ArrayList<SearchWord> words = (ArrayList<SearchWord>) CacheStore.getInstance(getApplicationContext())
				.getList("SEARCHWORDKEY", s);
		// With no saved list, the grid gets no adapter or click handler and stays empty.
		if (words != null) {
			AppLog.logInfo("取出搜索词语", words.toString());

			SearchResultAdapter wordAdapter = new SearchResultAdapter(this);
			wordAdapter.setWords((ArrayList) words);
			searchGrid.setAdapter(wordAdapter);

			searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					searchLayout.setVisibility(View.VISIBLE);
					searchGrid.setVisibility(View.GONE);
					// position indexes the same list given to the adapter, so each tapped cell
					// maps to its own word.
					final SearchWord word = words.get(position);
					// Tapping a word always rebuilds the pager through showResults, even when
					// results are already shown, unlike search.
					showResults(word.getWord());
					searchEditText.setText(word.getWord());
				}
			});
		}
	}

	@Override
	public void inItData() {
	}

	/**
	 * Null until the first showResults; search uses it to choose between building the pager and
	 * posting to the existing one.
	 */
	List<Fragment> fragments = null;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search();
			break;
		}
	}

	public void search() {
		// Empty input only shows a toast and leaves the pager unchanged.
		if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
			common.ui.input.KeyboardUtil.hideSoftInput(this, searchView);
			if (fragments == null) {
				searchLayout.setVisibility(View.VISIBLE);
				searchGrid.setVisibility(View.GONE);
				showResults(searchEditText.getText().toString());
			} else {
				// Later queries reuse the pager and its fragments, and the new text is sent in a
				// Tag event on the default EventBus.
				final Tag tag = new Tag(searchEditText.getText().toString());
				EventBus.getDefault().post(tag);
			}
		} else {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}
	}

	public void showResults(final String query) {
		// Index 0 is the game fragment and index 1 the result fragment, matching search_game and
		// search_info in setupListeners.
		final SearchGameFragment gameFragment = new SearchGameFragment();
		gameFragment.setQuery(query);
		final SearchResultFragment resultFragment = new SearchResultFragment();
		resultFragment.setQuery(query);
		fragments = new ArrayList<Fragment>();
		fragments.add(gameFragment);
		fragments.add(resultFragment);
		// Each call sets a new adapter that replaces any previous one.
		final PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
		searchViewPager.setAdapter(pagerAdapter);
	}

	public void setupListeners() {
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// Only the search action runs a search, but returning true marks every editor
				// action as handled, so none falls through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return true;
			}

		});
		searchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				switch (checkedId) {
				case R.id.search_game:
					// false switches without the scroll animation.
					searchViewPager.setCurrentItem(0, false);
					break;
				case R.id.search_info:
					searchViewPager.setCurrentItem(1, false);
					break;
				}
			}
		});
		searchViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Keeps the checked radio button in step when the user swipes between pages.
				switch (position) {
				case 0:
					searchRadioGroup.check(R.id.search_game);
					break;
				case 1:
					searchRadioGroup.check(R.id.search_info);
					break;
				}
			}
		});
	}
}
