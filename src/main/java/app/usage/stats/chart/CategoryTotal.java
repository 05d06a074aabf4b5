/*
 * Named long total for one chart category; the value starts at zero and setValue replaces it.
 */
package app.usage.stats.chart;

public class CategoryTotal {

    public CategoryTotal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String name;
    public long value;
}
