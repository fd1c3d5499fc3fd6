/*
 * The text field registers itself as the application's key-event consumer when it gains focus,
 * selects all its text and paints the selected colour. On a permanent focus loss it unregisters,
 * restores the saved background and queues a FocusGrabber on the event dispatch thread.
 */
package properties;

import app.appstate.RvAppState;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import unnamed.AppearanceFactory;

import view.gen.IEventConsumer;

/**
 * A text field which intercepts all key press events while it has the focus.
 */
public class PM_TextField extends JTextField implements IEventConsumer {
	
	/**
	 * This field is static, so one saved background serves every instance.
	 */
	private static Color DEfColor=null;
	
	/**
	 * The flag is class-wide: it is set on any focus gain and cleared on a permanent loss, and
	 * consumeKeyEvent returns it.
	 */
	private static boolean mbisFocused=false;

	public PM_TextField() {

		final JTextField thisTextfield = this;

		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				RvAppState.getCurrent().pushConsumer((IEventConsumer) thisTextfield);
				PM_TextField.this.selectAll();
				// The colour is saved only when the flag is clear, so a second gain without a
				// permanent loss does not store the highlight as the default.
				if (!mbisFocused) {
					DEfColor=getBackground();
				}
				mbisFocused=true;
				PM_TextField.this.setBackground(AppearanceFactory.selectedColor);

			}

			@Override
			public void focusLost(FocusEvent event) {
				// On a temporary loss the field stays registered and highlighted.
				if (!event.isTemporary()) {
					RvAppState.getCurrent().removeConsumer((IEventConsumer) thisTextfield);
					mbisFocused=false;
					setBackground(DEfColor);
					SwingUtilities.invokeLater(new FocusGrabber(thisTextfield));
				}
			}
		});
	}

	@Override
	public boolean consumeKeyEvent(final KeyEvent e) {
		return mbisFocused;
	}
}
