/*
 * Builds a panel of radio buttons that share one button group, each routing its click to an
 * ActionRouter handler. Each init method creates its button only when its conditions hold
 * (touch-screen feature off, workspace and editor state); otherwise it stores null, so later code
 * tests each field before use. refreshSelection copies the editor's modes and the mirror setting
 * into the buttons, then calls updateToolEnablement. updateToolEnablement enables the translate
 * and rotate buttons from the active layer's tool modes and shows the hidden ToolPanel anchored to
 * whichever of those buttons is selected.
 */
package unnamed;

import annotations.Nullable;

import java.util.List;

import javax.swing.JRadioButton;

/**
 * UI control panel for tools.
 */
public class ToolSelectorPanel extends BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Each button field is left null by its init method when its conditions fail, so every later
	 * use checks it first.
	 */
	private JRadioButton fitButton;
	private JRadioButton zoomButton;
	private JRadioButton cropButton;
	private JRadioButton gridButton;
	private @Nullable JRadioButton mirrorButton;
	private @Nullable JRadioButton translateButton;
	private @Nullable JRadioButton rotateButton;
	/**
	 * Created hidden together with its button and null exactly when that button is null; shown
	 * beside the button only when updateToolEnablement selects its mode.
	 */
	private @Nullable ToolPanel translateTool;
	private @Nullable ToolPanel rotateTool;

	ToolSelectorPanel(AppContext appContext, int dialogID) {
		super(appContext, dialogID);
		// initComponents is final, so this call from the constructor cannot reach a subclass
		// override while the object is still being built.
		initComponents();
	}

	public @Nullable JRadioButton getTranslateButton() {
		return this.translateButton;
	}

	@Override
	public final boolean initComponents() {
		// The order of these calls is the order in which the buttons are added to the panel.
		initFitButton();
		initZoomButton();
		initCropButton();
		initGridButton();
		initMirrorButton();
		initTranslateTool();
		initRotateTool();

		return true;
	}

	public void initFitButton() {
		if (Feature.TOUCH_SCREEN.isEnabled()) {
			fitButton = null;
		} else {
			// Each button takes three or four lookupStrings entries as its options list and one
			// more entry as its Messages argument.
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[24],
				lookupStrings[14],
				lookupStrings[19]
			});
			fitButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[4]),
				getButtonSize()
			);
			fitButton.addActionListener(event -> ActionRouter.onFit());
			add(fitButton);
		}
	}

	public void initZoomButton() {
		if (Feature.TOUCH_SCREEN.isEnabled()) {
			zoomButton = null;
		} else {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[12],
				lookupStrings[27],
				lookupStrings[17]
			});
			zoomButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[23]),
				getButtonSize()
			);
			zoomButton.addActionListener(event -> ActionRouter.onZoom());
			add(zoomButton);
		}
	}

	public void initCropButton() {
		// Crop appears only when crop is supported, touch screen is off, no workspace reports
		// active, and ActionManager has items or the workspace is locked.
		if (isCropAvailable() && !Feature.TOUCH_SCREEN.isEnabled() && !Workspace.anyMatch(Workspace::isActive)
			&& (!ActionManager.getInstance().getItems(true).isEmpty() || Workspace.getInstance().isLocked())) {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[21],
				lookupStrings[15],
				lookupStrings[10],
				lookupStrings[18]});
			cropButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[28]),
				getButtonSize()
			);
			cropButton.addActionListener(event -> ActionRouter.onCrop());
			add(cropButton);
		} else {
			cropButton = null;
		}
	}

	public void initGridButton() {
		// Same rule as crop, but it asks only the workspace singleton whether it is active, and it
		// tests the gridSupported flag.
		if (Workspace.gridSupported && !Feature.TOUCH_SCREEN.isEnabled() && !Workspace.getInstance().isActive()
			&& (!ActionManager.getInstance().getItems(true).isEmpty() || Workspace.getInstance().isLocked())) {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[7],
				lookupStrings[11],
				lookupStrings[25],
				lookupStrings[9]
			});
			gridButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[22]),
				getButtonSize()
			);
			gridButton.addActionListener(event -> ActionRouter.onGrid());
			// The button can be added yet stay hidden when ActionManager reports grid as
			// unavailable.
			gridButton.setVisible(ActionManager.getInstance().isGridAvailable());
			add(gridButton);
		} else {
			gridButton = null;
		}
	}

	public void initMirrorButton() {
		// Mirror, translate and rotate share this condition: an unlocked editor with touch screen
		// off.
		if (!this.getEditor().isLocked() && !Feature.TOUCH_SCREEN.isEnabled()) {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[16], lookupStrings[26],
				lookupStrings[20]
			});
			mirrorButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[5]),
				getButtonSize()
			);
			mirrorButton.addActionListener(event -> ActionRouter.onMirror());
			Settings2 editState = Settings2.getInstance();
			// The initial selection comes from the stored mirror setting; refreshSelection later
			// re-syncs it.
			mirrorButton.setSelected(editState.isMirrored());
			add(mirrorButton);
		} else {
			mirrorButton = null;
		}
	}

	public void initTranslateTool() {
		if (!this.getEditor().isLocked() && !Feature.TOUCH_SCREEN.isEnabled()) {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[6],
				lookupStrings[0],
				lookupStrings[1]
			});
			translateButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[3]),
				getButtonSize()
			);
			translateButton.addActionListener(event -> ActionRouter.onTranslate());
			// Only the button is added to this panel. The tool panel starts invisible until
			// updateToolEnablement selects translate mode.
			translateTool = new ToolPanel(getEditor(), ToolMode.TRANSLATE);
			translateTool.setVisible(false);
			add(translateButton);
		} else {
			translateButton = null;
			translateTool = null;
		}
	}

	public void initRotateTool() {
		if (!this.getEditor().isLocked() && !Feature.TOUCH_SCREEN.isEnabled()) {
			List options = ButtonFactory.toList(new String[] {
				lookupStrings[2],
				lookupStrings[13],
				lookupStrings[8]
			});
			rotateButton = ButtonFactory.createRadioButton(
				Messages.DEFAULT,
				options,
				getButtonGroup(),
				null,
				null,
				new Messages(lookupStrings[29]),
				getButtonSize()
			);
			rotateButton.addActionListener(event -> ActionRouter.onRotate());
			rotateTool = new ToolPanel(getEditor(), ToolMode.ROTATE);
			rotateTool.setVisible(false);
			add(rotateButton);
		} else {
			rotateButton = null;
			rotateTool = null;
		}
	}

	private boolean isCropAvailable() {
		return Workspace.cropSupported && !Feature.TOUCH_SCREEN.isEnabled();
	}

	public void applyZoom(boolean zoomIn) {
		// Zoom is skipped only when a zoom button exists and is disabled. With no button, as in
		// touch-screen mode, the zoom still applies.
		if (zoomButton != null && !zoomButton.isEnabled()) {
			return;
		}
		this.getEditor().setZoom(zoomIn);
		// Passing null makes refreshSelection take its plain path after syncing.
		refreshSelection((String) null);
	}

	private boolean hasTranslateAndRotate() {
		return translateButton != null && rotateButton != null;
	}

	public void refreshSelection(String dummy) {
		// Before the editor is ready nothing is synced, and updateToolEnablement is not reached.
		if (!getEditor().isReady()) {
			return;
		}
		Settings2 editState = Settings2.getInstance();
		if (fitButton != null) {
			fitButton.setSelected(getEditor().isFitMode());
		}
		if (zoomButton != null) {
			// Enablement is set first so the next line reads the new value: while zoom is locked,
			// the zoom button is never shown selected.
			zoomButton.setEnabled(!getEditor().isZoomLocked());
			zoomButton.setSelected(zoomButton.isEnabled() && getEditor().isZoomMode());
		}
		if (cropButton != null) {
			cropButton.setSelected(getEditor().isCropMode());
		}
		if (gridButton != null) {
			gridButton.setSelected(getEditor().isGridMode());
		}
		if (mirrorButton != null) {
			mirrorButton.setSelected(editState.isMirrored());
		}
		updateToolEnablement();
		// Both branches end the method here; the argument does not change the outcome.
		if (dummy == null) {
			return;
		}
	}

	public void updateToolEnablement() {
		String dummy = BasePanel.getFlowFlag();
		// The translate and rotate tool panels exist only when both buttons do, so passing this
		// check makes the tool dereferences below non-null.
		if (!hasTranslateAndRotate()) {
			return;
		}
		Settings2 editState = Settings2.getInstance();
		Document2 activeLayer = LayerManager.getActiveLayer();
		boolean enableTools = activeLayer != null && activeLayer.isTransformable();
		ToolMode[] availableTools = activeLayer != null ? activeLayer.getToolModes() : new ToolMode[0];
		if (activeLayer != null) {
			BuildConfig.check();
		}
		// Without a transformable layer, with no tool modes, or with a read-only LayerManager,
		// both tools are cleared, disabled and hidden. Only a null flow flag returns here;
		// otherwise the loop below still runs.
		if (!enableTools || CollectionUtils.isEmpty(availableTools) || LayerManager.getInstance().isReadOnly()) {
			translateButton.setSelected(false);
			translateButton.setEnabled(false);
			translateTool.setVisible(false);
			rotateButton.setSelected(false);
			rotateButton.setEnabled(false);
			rotateTool.setVisible(false);
			if (dummy == null) {
				return;
			}
		}
		int index = 0;
		// Without the flow flag the bounds are checked before each tool
		boolean checkBounds = dummy == null;
		// Alternates between a bounds check and handling one tool mode. Each mode only enables its
		// button (map value 1 translate, 2 rotate), so disabling happens only in the branch above.
		// For example, availableTools {ROTATE} with a null flag enables just the rotate button.
		while (true) {
			if (checkBounds) {
				if (index >= availableTools.length) {
					boolean translateSelected = false;
					boolean rotateSelected = false;
					if (editState != null) {
						// The stored tool mode picks the selection after all modes are handled.
						// DEFAULT maps to 3, which hits the default case, so neither tool is
						// selected; TRANSLATE with enableTools true selects translate and shows
						// its panel.
						switch (getModeSwitchMap()[editState.toolMode.ordinal()]) {
							case 1:
								translateSelected = enableTools;
								break;
							case 2:
								rotateSelected = enableTools;
								if (dummy != null) {
									translateSelected = enableTools;
								}
								break;
							default:
								break;
						}
					}
					translateButton.setSelected(translateSelected);
					if (translateSelected) {
						// The panel is anchored before it is made visible, so it appears beside
						// its button.
						translateTool.anchorTo(translateButton);
					}
					translateTool.setVisible(translateSelected);
					rotateButton.setSelected(rotateSelected);
					if (rotateSelected) {
						rotateTool.anchorTo(rotateButton);
					}
					rotateTool.setVisible(rotateSelected);
					break;
				}
				checkBounds = false;
			} else {
				ToolMode mode = availableTools[index];
				switch (getModeSwitchMap()[mode.ordinal()]) {
					case 1:
						translateButton.setEnabled(true);
						break;
					case 2:
						rotateButton.setEnabled(true);
						if (dummy != null) {
							translateButton.setEnabled(true);
						}
						break;
					default:
						break;
				}
				index++;
				checkBounds = true;
			}
		}
	}

private static final String[] lookupStrings;

// Decodes the two encoded string tables into lookupStrings
static {
    // Fills 30 slots. Each segment's length is read from the character that precedes it, and each
    // character is XORed with key combined with one of seven masks, chosen by position modulo 7.
    // After the first table is used up, decoding switches to the second table with key 115.
    String[] strings = new String[30];
    int ptr = 0;
    String string = "";
    int len = string.length();
    char count = '\u0011';
    int pos = -1;
    int key = 44;
    boolean secondTable = false;
    while (true) {
        pos++;
        if (string.isEmpty()) break;
        String data = string.substring(pos, pos + count);
        char[] c = data.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 74;
                    break;
            }
            c[index] = (char) (c[index] ^ (key ^ mask));
            index++;
        } while (index < c.length);
        strings[ptr++] = new String(c).intern();
        pos += count;
        if (pos < len) {
            count = string.charAt(pos);
            continue;
        }
        if (secondTable) {
            break;
        }
        secondTable = true;
        string = "";
        len = string.length();
        count = '(';
        pos = -1;
        key = 115;
    }
    lookupStrings = strings;
}

// Lazily built map from ToolMode ordinal to switch case
static int[] getModeSwitchMap() {
    try {
        int[] modeSwitchMapArray = modeSwitchMap;
        if(modeSwitchMapArray != null) {
            return modeSwitchMapArray;
        }
    } catch(NoSuchFieldError e) {
        throw rethrow(e);
    }

    int[] modeSwitchMapArray = new int[ToolMode.values().length];
    try {
        // Each constant is mapped in its own try block, so a constant missing at run time leaves
        // its slot at 0, which every switch here treats as its default case.
        modeSwitchMapArray[ToolMode.DEFAULT.ordinal()] = 3;
    } catch(NoSuchFieldError p_ordinal_) {
        // empty; safe to ignore
    }
    try {
        modeSwitchMapArray[ToolMode.ROTATE.ordinal()] = 2;
    } catch(NoSuchFieldError p_ordinal_) {
        // empty; safe to ignore
    }
    try {
        modeSwitchMapArray[ToolMode.TRANSLATE.ordinal()] = 1;
    } catch(NoSuchFieldError p_ordinal_) {
        // empty; safe to ignore
    }
    modeSwitchMap = modeSwitchMapArray;
    return modeSwitchMapArray;
}
/**
 * Returns the error unchanged so the caller can write throw rethrow(e).
 */
private static NoSuchFieldError rethrow(NoSuchFieldError e) {
    return e;
}
private static volatile int[] modeSwitchMap;

}
