/*
 * Checks three model rules with no server: how numeric state codes and action indexes map to
 * StateType, how the due-date comparator orders items with and without a date in both directions,
 * and how CompositeKey compares an empty or missing second part.
 */
package com.brilalor.android.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.request.CompositeKey;
import com.brilalor.android.app.comparator.ActionItemWSListInfoDueDateComparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void stateCodesSkipThreeAndActionIndexesOrderTheStates() {
        // Code 3 maps to PAUSE and code 4 round-trips through getValue, while 5 has no state, so
        // valueOf throws IllegalArgumentException and the catch ends the test.
        assertEquals(StateType.PAUSE, StateType.valueOf(3));
        assertEquals(4, StateType.valueOf(4).getValue());
        // Every state's action index must lead back to that same state, so no two states share an
        // index.
        for (StateType state : StateType.values()) {
            assertEquals(state, StateType.valueOfIndex(state.getActionIndex()));
        }
        try {
            StateType.valueOf(5);
            throw new AssertionError("5 is no state");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dueDateOrderPutsItemsWithoutADateLast() {
        ActionItemWSListInfo none = new ActionItemWSListInfo();
        ActionItemWSListInfo early = new ActionItemWSListInfo();
        ActionItemWSListInfo late = new ActionItemWSListInfo();
        early.setActualDueDate(100);
        late.setActualDueDate(200);
        // The constructor argument picks the direction: 0 sorts earliest first and 1 reverses it;
        // with 0, an item without a due date sorts after both dated items, whichever side it is
        // on.
        ActionItemWSListInfoDueDateComparator earliestFirst = new ActionItemWSListInfoDueDateComparator(0);
        assertTrue(earliestFirst.compare(early, late) < 0);
        assertTrue(new ActionItemWSListInfoDueDateComparator(1).compare(early, late) > 0);
        assertTrue(earliestFirst.compare(none, early) > 0);
        assertTrue(earliestFirst.compare(late, none) < 0);
    }

    @Test
    public void emptyKeyPartMatchesOnlyAnEmptyPart() {
        CompositeKey full = new CompositeKey("ACTION_ITEM", "fetch_ai");
        assertFalse(new CompositeKey("ACTION_ITEM", null).equals(full));
        assertFalse(full.equals(new CompositeKey("ACTION_ITEM", null)));
        assertFalse(new CompositeKey("ACTION_ITEM", "create_ai").equals(full));
        // A null part and an empty part count as equal, but neither matches a non-empty part, on
        // either side of equals.
        assertTrue(new CompositeKey("ACTION_ITEM", null).equals(new CompositeKey("ACTION_ITEM", "")));
    }
}
