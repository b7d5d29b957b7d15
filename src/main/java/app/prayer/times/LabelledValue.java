/*
 * Immutable pairing of a text label with an integer value.
 */
package app.prayer.times;

public class LabelledValue {
    public final String label;
    public final int value;

    public LabelledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
