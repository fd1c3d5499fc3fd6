package core;

import java.awt.Color;

/**
 * The settings of one demonstration of the OpenCL image processing: its mode (0 off, 1 virtual, 2 patch, 3 flattened
 * patch), the fill and stroke colours, the start (0-100) and end (0-1) values, the offset, scale and strength, the
 * level and the size.
 */
public class EffectSettings {

	private final DemoType type;
	private byte mode, level, size;
	private Color fillColor, strokeColor;
	private float startValue, endValue, offset, scale, strength;

	/** The default settings of the demonstration. */
	public EffectSettings(DemoType type) {
		this.type = type;
		mode = (byte) switch (type) {
			case DISABLED -> 0;
			case DEMO_PATCH -> 2;
			case DEMO_HQ_FLATTEN -> 3;
			default -> 1;
		};
		fillColor = new Color(255, 255, 255, 128);
		strokeColor = Color.RED;
		startValue = 50;
		endValue = 1;
		scale = 1;
		strength = 1;
		level = 1;
		size = 16;
	}

	public EffectSettings(EffectSettings other) {
		type = other.type;
		mode = other.mode;
		level = other.level;
		size = other.size;
		fillColor = other.fillColor;
		strokeColor = other.strokeColor;
		startValue = other.startValue;
		endValue = other.endValue;
		offset = other.offset;
		scale = other.scale;
		strength = other.strength;
	}

	public DemoType getType() {
		return type;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public float getStartValue() {
		return startValue;
	}

	public void setStartValue(float startValue) {
		this.startValue = startValue;
	}

	public float getEndValue() {
		return endValue;
	}

	public void setEndValue(float endValue) {
		this.endValue = endValue;
	}

	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getStrength() {
		return strength;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	/** @return the size, 1 to 255 (the byte read unsigned) */
	public int getSize() {
		return size & 0xFF;
	}

	public void setSize(byte size) {
		this.size = size;
	}
}
