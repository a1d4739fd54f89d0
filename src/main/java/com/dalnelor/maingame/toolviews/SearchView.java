/*
 * Once inflation finishes, finds the first EditText nested anywhere inside this layout and
 * attaches a text watcher and an editor-action listener to it. Each text change forwards the full
 * current text, and the keyboard's search action forwards it again as a search. Wiring happens
 * only in onFinishInflate, so an instance built in code, or an EditText added later, gets no
 * listeners.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索框容器：把布局里放在它内部的输入框的文字变化和键盘搜索键交给 SearchViewListener。
 */
public class SearchView extends LinearLayout {

    public interface SearchViewListener {
        void onTextChanged(String text);

        void onSearch(String text);
    }

    private SearchViewListener searchViewListener;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The search is depth-first in child order, so with several EditTexts only the first found
        // is wired, and with none, nothing is.
        final EditText input = findEditText(this);
        if (input == null) {
            return;
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener field is read at each event, so setSearchViewListener may be called
                // before or after inflation.
                if (searchViewListener != null) {
                    searchViewListener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH triggers onSearch, and the keyboard sends it only when
                // the input's imeOptions ask for actionSearch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchViewListener != null) {
                    searchViewListener.onSearch(input.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the EditText's default
                // editor-action handling still runs.
                return false;
            }
        });
    }

    private EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
