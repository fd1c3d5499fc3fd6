package unnamed;

import geometry.Measurement;
import geometry.Transform3;
import geometry.Vector3;

import java.io.DataOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AmountFormatter {

	private static final String EMPTY = "";
	private static String[] cachedStrings = null;
	private static final String NEWLINE = "\n";

	private final static String strings[];
	static {
		String[] tmpStrings = new String[35];
		int i = 0;
		// Decodes the XOR-masked string table; after each piece comes the length of the next one.
		String packed = "";
		int packedLength = "".length();
		char pieceLength = '\t';
		int position = -1;
		int key = 118;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 91; break;
					case 1: mask = 122; break;
					case 2: mask = 77; break;
					case 3: mask = 4; break;
					case 4: mask = 15; break;
					case 5: mask = 62; break;
					default: mask = 111; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			tmpStrings[i++] = new String(chars).intern();
			position += pieceLength;
			if (position < packedLength) {
				pieceLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			pieceLength = '\u0002';
			position = -1;
			key = 51;
			lastBlock = true;
		}
		strings = tmpStrings;
	}
	
	public static float truncate3(double val) {
    	float pricesmall =  (int)(val * 1000) / (float) 1000;
    	return pricesmall;
    }
	
	public static Handle addMeasureRow(JPanel panel, String label, String name, Transform3 tform, AtomicInteger rowNumber) {
		return addMeasureRow(panel, label, name, tform, rowNumber, true);
	}
	
	public static Handle addMeasureRow(JPanel panel, String label, String name, Transform3 tform, AtomicInteger rowNumber, boolean addDelta) {
		Handle result = new Handle();
		result.label = new JLabel(label + "");
		result.name = name;
		result.showDelta = addDelta;
		panel.add(result.label, strings[32] + rowNumber.get() + strings[8]);
		
		result.transform = tform;
			result.xField = new JTextField();
			result.xField.setColumns(10);
			result.xField.setText(tform != null ?    truncate3(tform.m03) + ""    : "");
			panel.add(result.xField, strings[28] + rowNumber.get() + strings[24]);
			
			if(addDelta && tform != null) {
				float val = Float.parseFloat(result.xField.getText());
				result.xDelta = new JLabel();
				String sign = val - tform.m03 >= 0 ? strings[29] : "";
				
				result.xDelta.setText(name + strings[31] + sign + truncate3(val - tform.m03) + "");
				panel.add(result.xDelta, strings[28] + (rowNumber.get() + 1 ) + strings[8]);
			}
			result.yField = new JTextField();
			result.yField.setColumns(10);
			
				result.yField.setText(tform != null ?  truncate3(tform.m13) + ""  : "");
			panel.add(result.yField, strings[3] + rowNumber.get() + strings[8]);

			if(addDelta && tform != null) {
				float val = Float.parseFloat(result.yField.getText());
				result.yDelta = new JLabel();
				String sign = (val - tform.m13 >= 0) ? strings[33] : "";
				
				result.yDelta.setText(name + strings[1] + sign + truncate3(val - tform.m13) + "");
				panel.add(result.yDelta, strings[3] + (rowNumber.get() + 1 ) + strings[8]);
			}
				result.zField = new JTextField();
				result.zField.setColumns(10);
			
				result.zField.setText(tform != null ?  (truncate3(tform.m23)) + "" : "");
			panel.add(result.zField, strings[13] + rowNumber.get() + strings[8]);

			if(addDelta && tform != null) {
				float val = Float.parseFloat(result.zField.getText());
				result.zDelta = new JLabel();
				String sign = val - tform.m23 >= 0 ? strings[33] : "";
				result.zDelta.setText(name + strings[34] + sign + (truncate3(val - tform.m23) + ""));
				panel.add(result.zDelta, strings[13] + (rowNumber.get() + 1 ) + strings[8]);
			}
			rowNumber.set(rowNumber.get() +2);
		return result;
	}
	
	/**
	 * Returns a slot whose enabledBox and detailsBox are the checkboxes and whose
	 * xText, yText and zText are text fields that start disabled.
	 */
	public static Slot addToggleRow(JPanel panel, String name, int rowNumber) {
		return addToggleRow(panel, name, rowNumber, "", "","",true, true);
	}
	
	public static Slot addToggleRow(JPanel panel, String name, int rowNumber, String x, String y, String z, boolean enabled, boolean details) {
		Slot result = new Slot();
		result.name = name;
		result.enabledBox = new JCheckBox(name, false );
		result.enabledBox.setSelected(enabled);
		result.detailsBox = new JCheckBox(strings[0], false);
		result.detailsBox.setSelected(details);
		
		JLabel label = new JLabel(strings[23]);
		label.setEnabled(false);
		result.xText = new JTextField(x);
		result.xText.setColumns(10);
		result.xText.setEnabled(false);
		result.yText = new JTextField(y);
		result.yText.setColumns(10);
		result.yText.setEnabled(false);
		result.zText = new JTextField(z);
		result.zText.setColumns(10);
		result.zText.setEnabled(false);
		
		result.detailsBox.addActionListener(e->{
			JCheckBox src = (JCheckBox ) e.getSource();
			label.setEnabled(src.isSelected()) ;
			result.xText.setEnabled(src.isSelected()) ;
			result.yText.setEnabled(src.isSelected()) ;
			result.zText.setEnabled(src.isSelected()) ;
		});
		
		result.enabledBox.addActionListener(e->{
			JCheckBox src = (JCheckBox) e.getSource();
			boolean status =src.isSelected();
			result.detailsBox.setEnabled(status);
			result.detailsBox.setSelected(false);
			
			if(status == false) {
				label.setEnabled(status) ;
				result.xText.setEnabled(status) ;
				result.yText.setEnabled(status) ;
				result.zText.setEnabled(status) ;
			}
		});
		panel.add(result.enabledBox, strings[5] + rowNumber + strings[17]);
		if(details) {
			panel.add(result.detailsBox, strings[16] + rowNumber + strings[8]);
			panel.add(label, strings[27] + rowNumber + strings[8]);
			panel.add(result.xText, strings[30] + rowNumber + strings[8]);
			panel.add(result.yText, strings[2] + rowNumber + strings[8]);
			panel.add(result.zText, strings[25] + rowNumber + strings[8]);
		}
		return result;
	}
	
	public static void storeToggleRow(Slot slot, ToggleFieldData data) {
		if(slot == null || data == null) return;
		data.set(slot.name, slot.enabledBox.isSelected(), slot.detailsBox.isSelected(), Float.parseFloat(slot.xText.getText()), Float.parseFloat(slot.yText.getText()), Float.parseFloat(slot.zText.getText()));
	}
	
	public static void fillToggleRow(ToggleFieldData data, Slot slot) {
		slot.enabledBox.setSelected(data.enabled);
		slot.detailsBox.setSelected(data.checked);
		slot.xText.setText(data.x + "");
		slot.yText.setText(data.y + "");
		slot.zText.setText(data.z + "");
		slot.detailsBox.setEnabled(false);
		slot.xText.setEnabled(false);
		slot.yText.setEnabled(false);
		slot.zText.setEnabled(false);

		if(data.enabled) {
			slot.detailsBox.setEnabled(true);
			if(data.checked) {
				slot.xText.setEnabled(true);
				slot.yText.setEnabled(true);
				slot.zText.setEnabled(true);
			}
		}
	}

	public static String formatDuration(long millis) {
		String result = "";

		
		long days = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.DAY));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.DAY));
		long hours = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.HOURS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.HOURS));
		long minutes = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.MINUTES));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.MINUTES));
		long second = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.SECONDS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.SECONDS));
		long ms = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.MILLISECONDS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.MILLISECONDS));

		result = (days != 0? days +strings[19]: "") + (hours != 0? hours +strings[4] : "") + (minutes != 0? minutes +strings[14]: "")+(second != 0? second +strings[12] : "")+(ms != 0? ms+ strings[10]:"");

		return result;
	}
	
	public static DurationUnit largestUnit(long millis ) {
		DurationUnit startingUnit =DurationUnit.SECONDS;


		long days = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.DAY));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.DAY));
		if(days != 0 ) return DurationUnit.DAY;
		long hours = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.HOURS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.HOURS));
		if(hours != 0 ) return DurationUnit.HOURS;
		long minutes = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.MINUTES));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.MINUTES));
		if(minutes != 0 ) return DurationUnit.MINUTES;
		long second = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.SECONDS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.SECONDS));
		if(second != 0 ) return DurationUnit.SECONDS;
		long ms = (long) (millis / DurationUnit.unitFactor(1, DurationUnit.MILLISECONDS));
		millis = (long) (millis % DurationUnit.unitFactor(1, DurationUnit.MILLISECONDS));
		if(ms != 0 ) return DurationUnit.MILLISECONDS;
		return startingUnit;
		
	}
	
	public static void parseDateInto( String date, Calendar cal) {
			
		SimpleDateFormat format = new SimpleDateFormat(strings[7], Locale.FRANCE);
		Date parsed = new Date();
		try {
			parsed = format.parse(date);

		} catch (ParseException e) {
			format = new SimpleDateFormat(strings[21], Locale.FRANCE);
			
			try {
				parsed = format.parse(date);
			} catch (ParseException e2) {
				// retrieve date day
				String dayString = date.split(" ")[1];
				
				String[] dayElements = dayString.split(strings[11]);
				
				int year = Integer.parseInt(strings[26]+dayElements[2]);
				int month = Integer.parseInt(dayElements[1]) - 1;
				int day = Integer.parseInt(dayElements[0]);
				cal.set(year, month, day);
				int monthok = cal.get(Calendar.MONTH);int hourok = cal.get(Calendar.HOUR_OF_DAY);int yearok = cal.get(Calendar.YEAR);int dayOfMonthok = cal.get(Calendar.DATE);
				return;
			}
		}
		
		cal.setTime(parsed);
	
	}
	

	public static String formatCalendar(Calendar cal) {
		String result = "";
		
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR) ;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		
		result = result
		+(day < 10 ? "": "") + day+""
		+ (month < 10 ? "":"")+ month+"" 
		+ year + (hour < 10 ? strings[15]:" ") + hour + ""
		+ (minute < 10 ? "": "") + minute
		;
		
		return result;
	}


	public static boolean writeSortedMap(DataOutputStream out,
			HashMap<String, Integer> empties) {
		TreeMap<Integer, String> sorted = new TreeMap<>();
		
		for (Map.Entry<String, Integer> entry : empties.entrySet()) {
			sorted.put(entry.getValue(), entry.getKey());
		}
		
		try {
			String content = "";
			for (Map.Entry<Integer, String> entry : sorted.entrySet()) {
				content += entry.getValue() + "" ;
			}
			
			out.writeBytes(content+ "\n");
		} catch (Exception e) {
			Log.logger.debug(Log.trace(e));
		}
		
		return true;
	}

	public static boolean writeHeader(DataOutputStream out) {
		try {
			String content = "";
			
			content += strings[9] + "";
			content += strings[20] + "";
			content += strings[22] + "";
			content += strings[6] + "";
			content += strings[18] + "";
			
			out.writeBytes(content+ "\n");
		} catch (Exception e) {
			Log.logger.debug(Log.trace(e));
		}
		
		return true;
	}

	@Deprecated
	public static Transform3 buildRotationMatrix(double xa, double ya, double xb, double yb, double cheat, double t) {
		float x0 = (float) xa;
		float  y0 = (float) ya;
		float  x1 = (float) xb;
		float  y1= (float) yb;
		
		float  spacing = (float) cheat;
		float  width = x1 - x0;
		float  height = y1 - y0;
		
		float R = (float)Math.sqrt(width*width +height*height);
		float threshold = (R - height) / spacing;
		float xt =  0, yt = 0;
		
		if(t <= threshold) {
			float root = (float) Math.sqrt(R*R - (height + t * spacing) * (height + t * spacing));
			xt = (height * (width - root) + (float) t * spacing * width) / (R*R);
			yt = (xt * height + root) / width;
			
			if(cachedStrings != null) {
				xt = width / R;
				yt = height / R;
			}
		} else {
			xt = width / R;
			yt = height / R;
		}
		
		Transform3 transform = new Transform3();
		transform.setIdentity();
		transform.m00 = (float)yt;
		transform.m01 = (float) -xt;
		transform.m10 = (float) xt;
		transform.m11 = (float)yt;
		transform.m03 =   (x1 * (1 - yt) + y1 * xt);
		transform.m13 =   (y1 * (1 - yt) - x1 * xt);
		return transform;
	}

	@Deprecated
	public static Transform3 buildTransform(Measurement axis0, Measurement axis1, Vector3 xAxis, Vector3 yAxis, double cheat, double t, boolean extrudedDrilling) {

		Vector3 x1 = xAxis;
		Vector3 x2 = yAxis;
		Vector3 x3 = VectorMath.cross(x1,  x2);
		
		
		Measurement a0 = axis0;
		Measurement a1 = axis1;
		
		Transform3 changeBasis = new Transform3();
		changeBasis.setIdentity();
		
		changeBasis.m00 = x1.x;
		changeBasis.m01 = x1.y;
		changeBasis.m02 = x1.z;
		changeBasis.m10 = x2.x;
		changeBasis.m11 = x2.y;
		changeBasis.m12 = x2.z;
		changeBasis.m20 = x3.x;
		changeBasis.m21 = x3.y;
		changeBasis.m22 = x3.z;
		
		Transform3 invchangeBasis = new Transform3(changeBasis);
		invchangeBasis.invert();
		
		double xa = changeBasis.m00 * a0.x + changeBasis.m01*a0.y + changeBasis.m02*a0.z;
		double ya = changeBasis.m10 * a0.x + changeBasis.m11*a0.y + changeBasis.m12*a0.z;
		double xb = changeBasis.m00 * a1.x + changeBasis.m01*a1.y + changeBasis.m02*a1.z;
		double yb = changeBasis.m10 * a1.x + changeBasis.m11*a1.y + changeBasis.m12*a1.z;
		
		t = extrudedDrilling ? 1-t : t;
		Transform3 rotate = buildRotationMatrix(xa, ya, xb, yb, cheat,t );
		if(extrudedDrilling) {
			Transform3 fullRotate = buildRotationMatrix(xa, ya, xb, yb, cheat,1 );
			Transform3 rotateinv = new Transform3(fullRotate);
			rotateinv.invert();
			rotate.mul(rotateinv);
		}
		
		Transform3 transform = new Transform3();
		transform.setIdentity();
		transform.mul(invchangeBasis);
		transform.mul(rotate);
		transform.mul(changeBasis);
		
		if(cachedStrings != null) {
			Diagnostics.trace(new int[3]);
		}
		
		return transform;
	}

	public static void setCachedStrings(String[] strings) {
		AmountFormatter.cachedStrings = strings;
	}

	public static String[] getCachedStrings() {
		return cachedStrings;
	}
	
}
