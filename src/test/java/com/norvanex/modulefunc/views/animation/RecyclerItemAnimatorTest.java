/*
 * Checks that RecyclerItemAnimator, as a RecyclerView's item animator, ends its add and change
 * animations and leaves the affected ViewHolders recyclable. setUp shows a vertical list of
 * fixed-height TextView rows bound from items; each case edits items, reports the edit through the
 * adapter's notify call, and lets a simulated second pass before looking at the holders and the
 * animator.
 */
package com.norvanex.modulefunc.views.animation;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list animated by RecyclerItemAnimator (the tab preview's) gives its rows back to RecyclerView
 * after items are added or changed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerItemAnimatorTest {
    /**
     * The adapter's data; a case must change it before the matching notify call so the counts
     * agree.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
    private RecyclerView list;
    private RecyclerItemAnimator animator;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        animator = new RecyclerItemAnimator();
        list.setItemAnimator(animator);
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
    }

    private void idle() {
        // Advances the paused main looper by one second, running the frames and delayed tasks that
        // fall due, which is where the animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addedRowIsRecyclableOnceShown() {
        items.add("c");
        adapter.notifyItemInserted(2);
        idle();
        RecyclerView.ViewHolder added = list.findViewHolderForAdapterPosition(2);
        // RecyclerView holds a holder as not recyclable while it animates, so true here means the
        // animator reported the end.
        assertTrue(added.isRecyclable());
        assertFalse(animator.isRunning());
    }

    @Test
    public void changedRowDropsItsOldHolder() {
        RecyclerView.ViewHolder old = list.findViewHolderForAdapterPosition(0);
        items.set(0, "A");
        adapter.notifyItemChanged(0);
        idle();
        RecyclerView.ViewHolder changed = list.findViewHolderForAdapterPosition(0);
        // The change is shown with a new holder, and the old one must also be released and taken
        // off the list.
        assertNotSame(old, changed);
        assertTrue(changed.isRecyclable());
        assertTrue(old.isRecyclable());
        assertNull(old.itemView.getParent());
        assertFalse(animator.isRunning());
    }
}
