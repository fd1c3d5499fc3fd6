/*
 * Holds one named range setting (minimum, maximum and step size) that can be built from explicit
 * numbers, from the defaults 1, 5 and 10, or by copying any other ShapeModel. findMatchingPreset
 * swaps it for a built-in QualityPresets constant when all three numbers agree. The display text
 * comes from Messages, with the name used as the lookup key.
 */
package unnamed;

public final class ConfigPreset implements ShapeModel
{
    private String name;
    private int minValue;
    private int maxValue;
    private int stepSize;

    /**
     * Defaults are minValue 1, maxValue 5 and stepSize 10, with the name set to defaultName.
     */
    public ConfigPreset() {
        this(1, 5, 10);
    }

    public ConfigPreset(int minValue, int maxValue, int stepSize) {
        setName(defaultName);
        setMinValue(minValue);
        setMaxValue(maxValue);
        setStepSize(stepSize);
    }

    /**
     * Copies all four values through the other model's getters, so changes to that model
     * afterwards do not show up here.
     */
    public ConfigPreset(ShapeModel shapeModel) {
        setName(shapeModel.getName());
        setMinValue(shapeModel.getMinValue());
        setMaxValue(shapeModel.getMaxValue());
        setStepSize(shapeModel.getStepSize());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    @Override
    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getStepSize() {
        return stepSize;
    }

    @Override
    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    @Override
    public String toString() {
        // The name is passed to Messages.get as a key, so toString gives the looked-up text rather
        // than the raw name.
        return Messages.get(name);
    }

    @Override
    public ShapeModel findMatchingPreset() {
        // Presets are checked in declaration order and the first full match wins. The name is
        // never compared. For example, a preset with min 1, max 5 and step 10 matches the default
        // constructor's values.
        for (QualityPresets preset : QualityPresets.values())
        {
            boolean min = preset.getMinValue() == getMinValue();
            boolean max = preset.getMaxValue() == getMaxValue();
            boolean step = preset.getStepSize() == getStepSize();
            if (min && max && step) {
                return preset;
            }
        }

        // If no preset matches, this object itself is returned, so the result is never null.
        return this;
    }

    private static final String defaultName;

    // decodes the packed default name
    static {
        char[] chars = ""
                .toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 3;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 66;
                    break;
            }
            // Each char is XORed with 76 ^ mask, and the mask is picked by the char's position mod
            // 7, so the pattern repeats every seven chars.
            chars[index] = (char) (chars[index] ^ (76 ^ mask));
            index++;
        } while (index < chars.length);
        defaultName = new String(chars).intern();
    }
}
