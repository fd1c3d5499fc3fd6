/*
 * Covers three uses of the form factory: giving the brush panel's sliders the form slider look,
 * choosing a slider's text from a label function or from the plain value, and filling a table from
 * only those registry entries that have content.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class FormFactoryTest {

	@Test
	void brushPanelSlidersShowTheirValueInTheFormsLook() {
		// The context is constructed before the panel is built from AppContext4's instance.
		new AppContext3();
		BrushSettingsPanel panel = new BrushSettingsPanel(AppContext4.getInstance());
		List<JSlider> sliders = new ArrayList<>();
		collectSliders(panel, sliders);
		// The list must not be empty, otherwise the loop below would pass without checking
		// anything.
		assertFalse(sliders.isEmpty());
		for (JSlider slider : sliders) {
			assertTrue(slider.getUI() instanceof CustomSliderUI, "slider without the forms look");
		}
	}

	@Test
	void sliderTextComesFromTheLabelFunctionElseTheValue() {
		JSlider slider = new JSlider(0, 10, 4);
		// With value 4 the label function gives 4 * 10 + " %", which is "40 %".
		FormFactory.installSliderUiWithLabels(slider, value -> value * 10 + " %");
		assertEquals("40 %", ((CustomSliderUI) slider.getUI()).valueText());
		// Installing again without a label function falls back to the plain value, "4".
		FormFactory.installSliderUi(slider);
		assertEquals("4", ((CustomSliderUI) slider.getUI()).valueText());
	}

	@Test
	void projectTableListsOnlyEntriesWithContent() {
		// Of the four entries, only first and last hold a node with a value: empty holds a node
		// with null and none holds null itself.
		DocumentRegistry registry = new DocumentRegistry();
		registry.getNodes().put("first", new RegistryNode("data"));
		registry.getNodes().put("empty", new RegistryNode(null));
		registry.getNodes().put("none", null);
		registry.getNodes().put("last", new RegistryNode(1));
		// The table starts with two rows and three columns, and after the fill it must hold
		// exactly the two entries with content.
		JTable table = new JTable(new DefaultTableModel(new Object[] { "#", "name", "value" }, 2));
		FormFactory.fillTableFromProject(registry, table);
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		assertEquals(2, model.getRowCount());
		// The number column counts positions over all four entries from 1, so last is numbered 4,
		// not 2.
		assertEquals("1", model.getValueAt(0, 0));
		assertEquals("first", model.getValueAt(0, 1));
		assertEquals("4", model.getValueAt(1, 0));
		assertEquals("last", model.getValueAt(1, 1));
		// Passing a null table must return without throwing.
		FormFactory.fillTableFromProject(registry, null);
	}

	/**
	 * Collects sliders depth first and does not descend into a slider itself.
	 */
	private static void collectSliders(Container container, List<JSlider> sliders) {
		for (Component child : container.getComponents()) {
			if (child instanceof JSlider slider) {
				sliders.add(slider);
			} else if (child instanceof Container inner) {
				collectSliders(inner, sliders);
			}
		}
	}
}
