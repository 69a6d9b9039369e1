/*
 * Checks that SeparatedListAdapter joins section adapters into one list, with each section's title
 * as a header row ahead of its rows. Headers get their own view type and cannot be clicked.
 */
package nl.sybelix.common.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeparatedListAdapterTest {

    private Context mContext;
    private SeparatedListAdapter mAdapter;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mAdapter = new SeparatedListAdapter(mContext, android.R.layout.simple_list_item_1);
        // Sections of two and three rows, added in this order.
        mAdapter.addSection("Beginner", new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new String[]{"a1", "a2"}));
        mAdapter.addSection("Advanced", new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new String[]{"b1", "b2", "b3"}));
    }

    @Test
    public void eachSectionIsAHeaderFollowedByItsRows() {
        // 7 = 2 headers + 2 rows + 3 rows.
        assertEquals(7, mAdapter.getCount());
        String[] expected = {"Beginner", "a1", "a2", "Advanced", "b1", "b2", "b3"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], mAdapter.getItem(i));
        }
        // A position past the end gives null rather than throwing.
        assertNull(mAdapter.getItem(7));
        // Position 3 is the second header; its view comes from the layout given to the
        // constructor, whose root is a TextView.
        TextView header = (TextView) mAdapter.getView(3, null, new FrameLayout(mContext));
        assertEquals("Advanced", header.getText().toString());
    }

    @Test
    public void headersHaveTheirOwnTypeAndCannotBeClicked() {
        // Type 0 is for headers, then one type per section in the order added: Beginner rows are 1
        // and Advanced rows are 2. That makes 1 + 1 + 1 = 3.
        assertEquals(3, mAdapter.getViewTypeCount());
        assertEquals(0, mAdapter.getItemViewType(3));
        assertEquals(1, mAdapter.getItemViewType(2));
        assertEquals(2, mAdapter.getItemViewType(4));
        // Header positions 0 and 3 are disabled, while row positions such as 1 and 6 are enabled.
        assertFalse(mAdapter.isEnabled(0));
        assertFalse(mAdapter.isEnabled(3));
        assertTrue(mAdapter.isEnabled(1));
        assertTrue(mAdapter.isEnabled(6));
    }
}
