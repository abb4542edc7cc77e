/*
 * Builds a PotSwitcher in code with three pots and no background, then checks that its child icons
 * carry their index and how setSelection moves the selected index.
 */
package draderel.AndroidClient.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.Components.UI.PotSwitcher;

/** The pot switcher made in code with a count and background of its own. */
@RunWith(RobolectricTestRunner.class)
public class PotSwitcherTest {

	@Test
	public void aSwitcherOfThreePotsWithoutBackgroundHoldsThreeIconsThatSelectByTheirIndex() {
		PotSwitcher pots = new PotSwitcher(RuntimeEnvironment.getApplication(), 3, false);
		assertEquals(3, pots.getChildCount());
		assertNull(pots.getBackground());
		for (int i = 0; i < 3; i++) {
			// assertEquals boxes i, so each tag must be an Integer equal to the child's position.
			assertEquals(i, pots.getChildAt(i).getTag());
		}

		pots.setSelection(2);
		assertEquals(2, pots.getNowaIndex());
		// The selected icon is disabled, and moving the selection to 0 enables icon 2 again.
		assertFalse(pots.getChildAt(2).isEnabled());
		pots.setSelection(0);
		assertEquals(0, pots.getNowaIndex());
		assertTrue(pots.getChildAt(2).isEnabled());
	}
}
