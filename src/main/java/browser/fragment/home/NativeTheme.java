/*
 * Builds a home page drawn by the app on top of BaseHome; a subclass supplies only its layout id.
 * findViews connects the search box to a suggestion list. Typing asks SearchSuggest for
 * suggestions, and an answer is shown only while the box still has focus and the same trimmed
 * text, so a late answer for an older word is dropped. Submitting from the keyboard or tapping a
 * suggestion runs a search, then hides the list, clears focus and closes the keyboard.
 */
package browser.fragment.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import browser.adapter.HomePageSearchdapter;
import browser.fragment.home.base.BaseHome;

import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulebase.file.SearchSuggest;
import com.norvanex.modulemain.R;

/**
 * A home page drawn by the app: logo, search box with suggestions, and the icon grid. The themes
 * differ in their layout.
 */
abstract class NativeTheme extends BaseHome {
    private ListView suggestList;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again when the fragment's view is
        // created once more.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void findViews() {
        // Runs first because searchInput, goIcon and context are used below and are not set in
        // this class.
        super.findViews();
        suggestList = rootView.findViewById(R.id.lv_suggest);
        suggestionAdapter = new HomePageSearchdapter(context);
        suggestList.setAdapter(suggestionAdapter);
        suggestList.setOnItemClickListener((parent, view, position, id) -> {
            search(suggestionAdapter.getItem(position));
            hideSearch();
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // event is null for IME actions, so the Enter check tests it first. GO, SEARCH and
            // Enter all submit.
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                search(searchInput.getText().toString());
                hideSearch();
                return true;
            }
            return false;
        });
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // searchFocused is read by the text watcher and by the delayed suggestion callback.
            searchFocused = hasFocus;
            goIcon.setImageResource(hasFocus ? R.drawable.home_search_cancel : R.drawable.home_scan);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                // Empty text or a box without focus clears and hides the list. For example,
                // deleting "ab" removes its suggestions at once.
                if (TextUtils.isEmpty(word) || !searchFocused) {
                    showSuggestions(new String[0]);
                } else {
                    // The answer is posted to the list's view so the adapter is changed on the
                    // main thread.
                    SearchSuggest.getInstance().suggest(word, data -> suggestList.post(() -> {
                        // Drops the answer if the user kept typing, for example if the box already
                        // holds "abc" when the answer for "ab" arrives.
                        if (searchFocused && word.equals(searchInput.getText().toString().trim())) {
                            showSuggestions(data);
                        }
                    }));
                }
            }
        });
    }

    private void showSuggestions(String[] words) {
        suggestionAdapter.setItems(words);
        // An empty array hides the list, so no blank area remains under the box.
        suggestList.setVisibility(words.length == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideSearch() {
        showSuggestions(new String[0]);
        searchInput.clearFocus();
        KeyboardUtils.hideKeyboard(searchInput);
    }
}
