/*
 * An ErrorReporter that does nothing. Every message, level, list and lifecycle call is ignored,
 * and every getter returns null, zero or false, except getName. getName returns a name built once
 * in a static block. A shared INSTANCE is created when the class loads.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Stub ErrorReporter
 */

public class NullReporter implements ErrorReporter {
    /**
     * This is assigned in the first static block, which runs before name is set. Class
     * initialisation finishes both blocks before any outside code can call getName.
     */
    public static final NullReporter INSTANCE;
    private static final String name;

    @Override
    public void info(@Nullable String message) {
    }

    @Override
    public void infoTagged(String message, String key) {
    }

    @Override
    public void error(String message) {
    }

    @Override
    public void warn(String message) {
    }

    @Override
    public void notice(String message) {
    }

    @Override
    public void debug(String message) {
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public int getLevel() {
        // The level is fixed at 0 because setLevel ignores its argument.
        return 0;
    }

    @Override
    public ComponentFactory2 getFactory() {
        // Callers that use the factory must handle a null result.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void log(String message) {
    }

    @Override
    public List<String> getHistory() {
        return null;
    }

    @Override
    public void remove(String string) {

    }

    @Override
    public void addAll(String[] array) {

    }

    @Override
    public void select(String string) {

    }

    @Override
    public void setAll(String[] array) {

    }

    @Override
    public Component createComponent(ViewKind mode) {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public AbstractButton getButton() {
        return null;
    }

    @Override
    public void show() {

    }

    @Override
    public boolean accept(@Nullable Float value) {
        // Every value is rejected, including null.
        return false;
    }

    @Override
    public float getValue() {
        return 0.0f;
    }

    @Nullable
    @Override
    public Accessory getSettings() {
        return null;
    }

    @Override
    public void close() {

    }

    @Override
    public void open() {

    }

    @Override
    public long getStart() {
        return 0L;
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public String getName() {
        // Every instance, including ones built with the implicit public constructor, returns the
        // same interned name.
        return NullReporter.name;
    }

    @Override
    public Config getState() {
        return null;
    }

    static {
        INSTANCE = new NullReporter();
    }

    // decodes the reporter name
    static {
        char[] chars = "".toCharArray();
        int position = 0;
        // The guard skips the do-while for an empty array, which would otherwise index position 0.
        // Each char is XORed with 70 combined with one of seven key chars chosen by position % 7.
        if (chars.length > 0)
        do {
            chars[position] = (char) (chars[position] ^ (70 ^ ((int) (position % 7 != 0 ? position % 7 != 1 ? position % 7 != 2 ? position % 7 != 3 ? position % 7 != 4 ? position % 7 != 5 ? '^' : '$' : 'F' : '9' : '0' : '<' : 'd'))));
            position++;
        } while (position < chars.length);
        name = new String(chars).intern();
    }
}
