/*
 * Tests TimeEntryDialog on a Bond day. The job field is filled from the day's entry when the day
 * holds one, and left empty when the day holds two or none; OK saves a new entry into the day. The
 * helpers search the content pane depth-first, for the first text field and for all buttons in
 * tree order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TimeEntryDialogTest {

	@Test
	void theDaysSingleEntryIsOpenedForEditingAndAnEmptyDayForANewOne() {
		Bond day = new Bond(new Date());
		TimeEntry survey = new TimeEntry();
		survey.setJob("survey");
		day.save(survey);

		TimeEntryDialog dialog = new TimeEntryDialog(new Project3(null), day);
		assertEquals("survey", find(dialog.getContentPane()).getText());
		dialog.dispose();

		TimeEntry staking = new TimeEntry();
		// A second entry gives the day two, so the dialog opens no entry for editing and the field
		// is empty.
		day.save(staking);
		TimeEntryDialog two = new TimeEntryDialog(new Project3(null), day);
		assertEquals("", find(two.getContentPane()).getText());
		two.dispose();

		TimeEntryDialog empty = new TimeEntryDialog(new Project3(null), new Bond(new Date()));
		assertEquals("", find(empty.getContentPane()).getText());
		empty.dispose();
	}

	@Test
	void okWithoutPickingATimeSavesTheNewEntry() {
		Bond day = new Bond(new Date());
		TimeEntryDialog dialog = new TimeEntryDialog(new Project3(null), day);
		find(dialog.getContentPane()).setText("survey");
		// the time button comes first, then OK
		buttons(dialog.getContentPane()).get(1).doClick();
		dialog.dispose();

		// The typed job becomes the day's single selected entry.
		assertEquals(1, day.getSelectedCount());
		assertEquals("survey", ((TimeEntry) day.getSelected()).getJob());
	}

	/**
	 * Collects buttons depth-first; a button is never searched inside, since only containers that
	 * are not buttons are recursed into.
	 */
	private static List<JButton> buttons(Container root) {
		List<JButton> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (c instanceof JButton)
				found.add((JButton) c);
			else if (c instanceof Container)
				found.addAll(buttons((Container) c));
		}
		return found;
	}

	private static JTextField find(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JTextField)
				return (JTextField) c;
			// A matching subtree is searched twice: once to test for a field and again to return
			// it.
			if (c instanceof Container && find((Container) c) != null)
				return find((Container) c);
		}
		return null;
	}
}
