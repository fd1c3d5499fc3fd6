package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.PrintStream;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import geometry.Vector3;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.Logger;

public class TransformPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel innerPanel;

    private boolean updating = false;
    public static final String LENGTH_MODE;
    public static final String ANGLE_MODE;
    public static final String SCALE_MODE;
    public static final int STEP_UP = 1;
	public static final int STEP_DOWN = 2;
	private String mode = LENGTH_MODE;
	private int precision = 1;
	private Application model;
	private final EventListenerList listenerList = new EventListenerList();
	public ValueTextField valueField;
	private JButton increaseButton;
	private JButton decreaseButton;
	private int horizontalMargin = 1;
	private double scale = 1;
	private JPanel buttonPanel;
	private JToggleButton firstModeButton;
	private JToggleButton secondModeButton;
	private JToggleButton thirdModeButton;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private JPanel labelPanel;
	private JLabel infoLabel;
	private final ToolMode transformType;
	private AppContext format = AppContext.getInstance();
	private JToggleButton lockButton;
	public static boolean locked;
	private static Action lockAction;
	private static volatile int[] transformOrdinals;
	private static Diagnostics[] units;
	private static final String[] strings;

	static {
		String[] decoded = new String[57];
		Diagnostics[] diagnostics = new Diagnostics[5];
		int count = 0;
		setUnits(diagnostics);
		String data = "";
		int dataLength = "".length();
		char segmentLength = '$';
		int position = -1;
		int key = 13;
		boolean lastBlock = false;

		while (true) {
			++position;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;

			// each segment is xor-decoded with the block key and a salt that repeats every 7 chars
			do {
				int salt;
				switch (index % 7) {
				case 0:
					salt = 55;
					break;
				case 1:
					salt = 34;
					break;
				case 2:
					salt = 23;
					break;
				case 3:
					salt = 50;
					break;
				case 4:
					salt = 87;
					break;
				case 5:
					salt = 26;
					break;
				default:
					salt = 73;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				++index;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u000e';
			position = -1;
			key = 118;
			lastBlock = true;
		}

		strings = decoded;
		SCALE_MODE = strings[10];
		LENGTH_MODE = strings[22];
		ANGLE_MODE = strings[41];
		locked = false;
		lockAction = new NoopAction(null);
	}


	public void addListener(PayloadListener listener) {
		listenerList.add(PayloadListener.class, listener);
    }
    
    public void removeListener(PayloadListener listener) {
		listenerList.remove(PayloadListener.class, listener);
    }

	public PayloadListener[] getRegisteredListeners() {
		return listenerList.getListeners(PayloadListener.class);
	}
    
    public AppContext getFormat() {
		return this.format;
    }

	public void setFormat(AppContext format) {
		this.format = format;
	}

	public Double getValue() {
		Diagnostics[] diagnostics = getUnits();
		Measurement2 result = this.valueField.getEditorValue();

		switch(getTransformOrdinals()[this.transformType.ordinal()]) {
		case 1:
			result = result.to(LengthUnit.METRE);
			break;
		case 2:
			result = result.to(AngleUnit.RADIAN);
			if(diagnostics == null) {
				result = result.to(LengthUnit.METRE);
			}
		}

		return result != null?Double.valueOf(result.doubleValue()):null;
	}
    
    public double getScale() {
        return this.scale;
    }
    
    public TransformPanel(Application model, String labelText, int borderWidth, int borderRadius, ToolMode transformType) {
	    setBorder(null);
	    this.transformType = transformType;
	    this.model = model;
	    
	    try {
	      innerPanel = new JPanel();
	      setLayout(new MigLayout(strings[45], strings[34], strings[1]));
	      setPreferredSize(new Dimension(159, 86));
	      innerPanel.setLayout(new MigLayout(strings[4], strings[18], strings[9]));
	      add(innerPanel, strings[17]);

	      this.decreaseButton = new JButton("");
	      this.decreaseButton.setIcon(IconLoader.load(strings[31], strings[21], 16));
	      this.decreaseButton.setMargin(new Insets(0, this.horizontalMargin, 0, this.horizontalMargin));
	      this.decreaseButton.addActionListener((e) -> {
	    	  adjustValue(-1);
	      });
	      this.buttonPanel = new JPanel();
	      innerPanel.add(this.buttonPanel, strings[39]);
	      this.buttonPanel.setLayout(new MigLayout(strings[4], strings[24], strings[26]));
	      String iconsPath = strings[46];
	      this.lockButton = new JToggleButton("");
	      this.lockButton.setToolTipText((new Messages(strings[42])).toString());
	      this.lockButton.setSelected(false);
	      this.lockButton.setOpaque(true);
	      this.lockButton.setMargin(new Insets(0, 0, 0, 0));
	      this.lockButton.setContentAreaFilled(true);
	      this.lockButton.setBorderPainted(true);
	      this.lockButton.setIcon(IconLoader.load(iconsPath, strings[12], 24));
	      this.lockButton.setSelectedIcon(IconLoader.load(iconsPath, strings[25], 24));
	      this.buttonPanel.add(this.lockButton, strings[56]);
	      this.lockButton.addActionListener(lockAction);
	      this.lockButton.setSelected(locked);
	      this.firstModeButton = new JToggleButton("");
	      this.firstModeButton.setSelected(true);
	      mode = LENGTH_MODE;
	      this.modeGroup.add(this.firstModeButton);
	      this.firstModeButton.setIcon(IconLoader.load(iconsPath, strings[7], 24));
	      this.firstModeButton.setSelectedIcon(IconLoader.load(iconsPath, strings[8], 24));
	      this.firstModeButton.setToolTipText(strings[28]);
	      this.firstModeButton.setMargin(new Insets(0, 0, 0, 0));
	      this.firstModeButton.setBorderPainted(false);
	      this.firstModeButton.setOpaque(true);
	      this.firstModeButton.setContentAreaFilled(false);
	      this.firstModeButton.addActionListener((e) -> {
	    	  TransformPanel.this.mode = strings[35];
	    	  TransformPanel.this.refreshLabel();
	      });
	      this.buttonPanel.add(this.firstModeButton, strings[53]);
	      this.secondModeButton = new JToggleButton("");
	      this.modeGroup.add(this.secondModeButton);
	      this.secondModeButton.setIcon(IconLoader.load(iconsPath, strings[16], 24));
	      this.secondModeButton.setSelectedIcon(IconLoader.load(iconsPath, strings[23], 24));
	      this.secondModeButton.setToolTipText(strings[43]);
	      this.secondModeButton.setMargin(new Insets(0, 0, 0, 0));
	      this.secondModeButton.setBorderPainted(false);
	      this.secondModeButton.setFocusPainted(true);
	      this.secondModeButton.setOpaque(true);
	      this.secondModeButton.setContentAreaFilled(false);
	      this.secondModeButton.addActionListener((e) -> {
	    	  TransformPanel.this.mode = strings[52];
	    	  TransformPanel.this.refreshLabel();
		  });
	      
	      this.buttonPanel.add(this.secondModeButton, strings[55]);
	      this.thirdModeButton = new JToggleButton("");
	      this.modeGroup.add(this.thirdModeButton);
	      this.thirdModeButton.setIcon(IconLoader.load(iconsPath, strings[27], 24));
	      this.thirdModeButton.setSelectedIcon(IconLoader.load(iconsPath, strings[36], 24));
	      this.thirdModeButton.setToolTipText(strings[37]);
	      this.thirdModeButton.setMargin(new Insets(0, 0, 0, 0));
	      this.thirdModeButton.setBorderPainted(false);
	      this.thirdModeButton.setFocusPainted(true);
	      this.thirdModeButton.setOpaque(true);
	      this.thirdModeButton.setContentAreaFilled(false);
	      this.thirdModeButton.addActionListener((e) -> {
	    	  TransformPanel.this.mode = strings[11];
	    	  TransformPanel.this.refreshLabel();
	      });
	      this.buttonPanel.add(this.thirdModeButton, strings[19]);
	      innerPanel.add(this.decreaseButton, strings[47]);

	      AppContext.getSession();
	      this.rebuildValueField(1);
	      this.increaseButton = new JButton("");
	      this.increaseButton.addActionListener((e) -> {
	    	  adjustValue(TransformPanel.STEP_UP);
	      });
	      this.increaseButton.setMargin(new Insets(0, this.horizontalMargin, 0, this.horizontalMargin));
	      this.increaseButton.setIcon(IconLoader.load(strings[13], strings[15], 16));
	      innerPanel.add(this.increaseButton, strings[5]);
	      labelPanel = new JPanel();
	      innerPanel.add(labelPanel, strings[32]);
	      labelPanel.setLayout(new MigLayout(strings[4], strings[29], strings[48]));
	      infoLabel = new JLabel("");
	      labelPanel.add(infoLabel, strings[14]);
	      Observers.addObserver((Observer) this::onUnitChanged, UnitKind.LENGTH.getKey());
	      Observers.addObserver((Observer) this::onUnitChanged, UnitKind.ANGLE.getKey());
	      refreshLabel();
	      addHierarchyListener((changedEvent) -> {
	    	  if ((changedEvent.getChangeFlags() & 4L) != 0L && isShowing()) {
	    		  lockButton.setSelected(locked);
	    	  }
	      });
	      
	    } catch (Exception ex) {
	      AppLog.logger.debug(AppLog.describe(ex));
	    }
	}
	
	public void updateTextFields(Observable observable, Object arg) {
		Diagnostics[] diagnostics = getUnits();
		Component[] components;
		int count = (components = this.valueField.getComponent().getComponents()).length;
		boolean checkBounds = diagnostics != null;

		for(int i = 0; ; ++i) {
			if(checkBounds && i >= count) {
				return;
			}

			Component comp = components[i];
			if(comp instanceof JTextField) {
				JTextField t = (JTextField)comp;
				t.setText(this.valueField.getEditorValue().format(precision));
			}
			checkBounds = true;
		}
	}
	
	public void onUnitChanged(Observable observable, Object arg) {
	    this.innerPanel.remove(this.valueField.getView());
	    Measurement2 m = this.valueField.getEditorValue();
	    this.rebuildValueField(m.floatValue());
	    this.refreshLabel();
    }
    
    private void rebuildValueField(float value) {
		Diagnostics[] diagnostics = getUnits();

		created: {
			if(this.transformType == ToolMode.TRANSLATE) {
				this.valueField = ComponentStyler.create(FieldKind.LENGTH, LengthUnit.defaultUnit(), value, strings[44], null);
				Observers.addObserver((Observer) this::updateTextFields, UnitKind.LENGTH.getKey());
				if(diagnostics != null) {
					break created;
				}
			}
			if(this.transformType == ToolMode.ROTATE) {
				this.valueField = ComponentStyler.create(FieldKind.ANGLE, AngleUnit.defaultUnit(), value, strings[3], null);
				Observers.addObserver((Observer) this::updateTextFields, UnitKind.ANGLE.getKey());
			}
		}

		Slider slider = (Slider)this.valueField.getComponent();
		slider.addChangeListener(new StateChangeRefresher(this));
		JComponent component = this.valueField.getComponent();
		innerPanel.add(component, strings[50]);
	}
	
	public void refreshLabel() {
		Diagnostics[] diagnostics = getUnits();
		String modeTip = "";

		switch(getTransformOrdinals()[Settings2.getInstance().toolMode.ordinal()]) {
		case 1:
			modeTip = strings[51];
			break;
		case 2:
			modeTip = strings[0];
		}

		Measurement2 val = this.valueField.getEditorValue();
		String unitText = Messages.translate(strings[54]);
		String pattern = strings[49] + unitText + strings[30];
		String axis = this.mode.replace(strings[40], "");
		String text = String.format(pattern, new Object[]{val.format(precision), axis});
		this.infoLabel.setText(text);
		String tooltip = (new Messages(modeTip, String.valueOf(val.getUnit()))).toString();
		this.setToolTipText(tooltip);
		if(diagnostics == null) {
			Diagnostics.update(new int[1]);
		}
    }
    
	public JFormattedTextField findTextField(JSpinner spinner) {
		JComponent editor = spinner.getEditor();
		if(editor instanceof JSpinner.DefaultEditor) {
			JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor)editor;
			return defaultEditor.getTextField();
		} else {
			PrintStream err = System.err;
			String editorClass = String.valueOf(spinner.getEditor().getClass());
			String message = strings[33] + editorClass + strings[38];
			err.println(message);
			return null;
		}
	}
    
    public void adjustValue(int sign) {
    	Editor eval = model.getEditor();
    	if(eval == null) {
    		return;
    	}
    	Context context = Context.current();
    	if(context == null) {
    		return;
    	}
    	Settings2 settings = Settings2.getInstance();
    	Document2 document = AppContext.getDocument();
    	if(document == null) {
    		return;
    	}
    	Logger logger = AppLog.logger;
    	String documentPrefix = strings[6];
    	String documentName = document.getName();
    	String documentMessage = documentPrefix + documentName;
    	logger.debug(documentMessage);
    	String sessionPrefix = strings[2];
    	String sessionTitle = AppContext.getSession() != null?AppContext.getSession().getTitle():"";
    	String sessionMessage = sessionPrefix + sessionTitle;
    	AppLog.logger.debug(sessionMessage);
    	ToolMode toolMode = settings.toolMode;
    	if(toolMode == ToolMode.DEFAULT) {
    		return;
    	} else {
            Measurement3 measurement = eval.getMeasurement();
    		Vector3 direction = null;
    		String currentMode = this.mode;
    		byte axisIndex = -1;
    	    switch(currentMode.hashCode()) {
            case 1944420250:
                if (!currentMode.equals(strings[41])) break;
    	       axisIndex = 1;
    	       break;
    	    case 1944420251:
    		     if (!currentMode.equals(strings[10])) break;
    		     axisIndex = 2;
    		     break;
    	    case 1944420249:
    	    	if (!currentMode.equals(strings[22])) break;
    		    axisIndex = 0;
    	     }

    	     switch(axisIndex) {
             case 0:
            	    direction = new Vector3(measurement.getX());
            	    direction.negate();
            	    break;
             case 1:
                  direction = new Vector3(measurement.getY());
                 break;
             case 2:
        	    direction = new Vector3(measurement.getZ());
        	    break;
              }

    		if(direction == null) {
    			return;
    		} else {
    			ValueType valueType = null;
    	    	if(!document.isValid(toolMode, valueType)) {
    	    		return;
    	    	}

    	    	Double amount = this.getValue();
    	    	if(amount == null) {
    	    		return;
    	    	}
    	    	eval.applyMode(document, toolMode, settings.getMode());
    	    	eval.applyVector(document, direction, amount.doubleValue() * sign, context);
    	    	Editor.commit(document, context.getResult(), true);
    	    }
    	}
    }
    
    void notifyListeners() {
		try {
			if(!this.updating) {
				this.updating = true;
				PayloadEvent event = null;
				PayloadListener[] listeners;
				int count = (listeners = this.getRegisteredListeners()).length;

				for(int i = 0; i < count; ++i) {
					PayloadListener listener = listeners[i];
					event = event == null?new PayloadEvent(this):event;
					listener.onEvent(event);
				}

				this.updating = false;
			}
		} catch (Exception ex) {
			Logger logger = AppLog.logger;
			String reason = ex.getMessage();
			String message = strings[20] + reason;
			logger.error(message);
		}
			
			this.updating = false;
    }

	static int[] getTransformOrdinals() {
		try {
			if(transformOrdinals != null) {
				return transformOrdinals;
			}
		} catch (NoSuchFieldError ex) {
			throw wrapError(ex);
		}

		int[] ordinals = new int[ToolMode.values().length];

		try {
			ordinals[ToolMode.DEFAULT.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
			;
		}

		try {
			ordinals[ToolMode.ROTATE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
			;
		}

		try {
			ordinals[ToolMode.TRANSLATE.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
			;
		}

		transformOrdinals = ordinals;
		return ordinals;
	}

	public static void setUnits(Diagnostics[] newUnits) {
		units = newUnits;
	}

	public static Diagnostics[] getUnits() {
		return units;
	}

	private static NoSuchFieldError wrapError(NoSuchFieldError error) {
		return error;
	}
}
