/*
 * Shows a find-in-page bar over the activity's content view and wires its input, previous, next,
 * clear and close controls to a caller-supplied FindCallback and to the current web container.
 * Each text change runs findAll. findAll registers a listener that shows "n/total" and starts an
 * asynchronous search, or clears highlights when the text is empty. close removes the card, clears
 * matches, notifies the callback and hides the keyboard. One shared instance is available through
 * getInstance and is dropped by clearInstance. show must run before findAll or close, because they
 * read the views that show looks up.
 */
package browser.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import browser.ui.activities.HomeActivity;

import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.webcontainer.FindResultListener;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

public class FindInPageBar {
    private EditText searchInput;
    private ImageView previousButton;
    private ImageView nextButton;
    private CardView cardView;
    private View barView;
    private Context context;
    private TextView countText;
    private boolean active = false;
    /**
     * Shared instance. getInstance creates it on the first call, and later calls return it and
     * ignore their context argument. clearInstance resets it to null, so the next call builds a
     * new bar with the new context.
     */
    private static FindInPageBar instance = null;
    private FindCallback callback;

    public FindInPageBar(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two concurrent first calls cannot each create an instance.
     */
    public static synchronized FindInPageBar getInstance(Context context) {
        if (instance == null)
            instance = new FindInPageBar(context);
        return instance;
    }


    public void show(final FindCallback cb) {
        // The context is cast to Activity here, and findAll and close cast it to HomeActivity, so
        // any other context type throws ClassCastException.
        ViewGroup mainView = ((Activity) context).findViewById(android.R.id.content);
        this.callback = cb;
        // Inflating with mainView as root attaches the layout and returns the root itself. barView
        // is therefore the whole content view, and the lookups below search all of it.
        barView = View.inflate(context, R.layout.layout_search, mainView);
        cardView = barView.findViewById(R.id.findControls);
        countText = barView.findViewById(R.id.tv_num);
        previousButton = (ImageView) barView.findViewById(R.id.find_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the callback field, which show has just set to cb.
                callback.last();
            }
        });

        nextButton = (ImageView) barView.findViewById(R.id.find_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.next();
            }
        });

        ImageView findCloseButton = (ImageView) barView.findViewById(R.id.find_close);
        findCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindInPageBar.this.close();
            }
        });

        searchInput = (EditText) barView.findViewById(R.id.find_value);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reruns the search, so the count text and button states always follow
                // the current text.
                findAll();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        View find_clear = barView.findViewById(R.id.find_clear);
        find_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, whose findAll disables both buttons and
                // clears the highlights.
                searchInput.setText("");
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter is consumed only on key down, so one press moves forward one match; the
                // key-up event is passed on.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cb.next();
                    return true;
                }
                return false;
            }
        });
        // Existing text is selected so that typing replaces it, and it is searched at once. With
        // no text, both navigation buttons start disabled.
        CharSequence text = searchInput.getText();
        if (text.length() > 0) {
            searchInput.setSelection(0, text.length());
            findAll();
        } else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);


    }

    public void findAll() {
        // Each call targets whichever web view is current at that moment.
        WebContainer mCurrentWebView = ((HomeActivity) context).webViewManager.getCurrentWebView();
        if (mCurrentWebView != null) {
            // The listener is registered before the search starts, so this search's results reach
            // the count text.
            mCurrentWebView.setFindListener(new FindResultListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    // Intermediate callbacks are ignored and only the final count is shown. The
                    // ordinal is zero-based: ordinal 0 of 5 matches shows "1/5".
                    if (isDoneCounting) {
                        if (numberOfMatches != 0) {
                            countText.setText(String.format("%d/%d", activeMatchOrdinal + 1, numberOfMatches));
                        } else {
                            countText.setText("0/0");
                        }
                    }
                }
            });
        }
        CharSequence find = searchInput.getText();
        if (find.length() == 0) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            if (mCurrentWebView != null)
                mCurrentWebView.clearMatches();
        } else {
            if (mCurrentWebView != null)
                mCurrentWebView.findAllAsync(find.toString());
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }

    public void close() {
        // cardView is nulled after removal, so a second close skips removal, clearing and the
        // dismiss callback, but still hides the keyboard.
        if (cardView != null && cardView.getParent() != null) {
            ViewGroup mainView = ((Activity) context).findViewById(android.R.id.content);
            mainView.removeView(cardView);
            cardView = null;
            WebContainer mCurrentWebView = ((HomeActivity) context).webViewManager.getCurrentWebView();
            if (mCurrentWebView != null)
                mCurrentWebView.clearMatches();
            if (callback != null)
                callback.dismiss();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public boolean isShowing() {
        // True only between show and close, because close nulls cardView.
        return cardView != null && cardView.getVisibility() == View.VISIBLE;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * dismiss is called from close, last from the previous button, and next from the next button
     * and the Enter key.
     */
    public interface FindCallback {
        void dismiss();

        void last();

        void next();

        void onOpen();
    }

}
