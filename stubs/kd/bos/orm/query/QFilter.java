package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Stand-in of the platform's query filter: "property cp value", or-ed with other filters.
 * Operators: "=", "!=", "in" (a collection or an array), "is null". Values compare by their string form.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter[] recombine() {
        return toArray();
    }

    public String getCP() {
        return cp;
    }

    public String getProperty() {
        return property;
    }

    /** The properties this filter and those or-ed with it read. */
    public List<String> properties() {
        List<String> properties = new ArrayList<>(List.of(property));
        ors.forEach(filter -> properties.addAll(filter.properties()));
        return properties;
    }

    /** Whether a row, read property by property, matches. */
    public boolean test(Function<String, Object> row) {
        String actual = Objects.toString(row.apply(property), null);
        boolean hit;
        switch (cp) {
            case "=":
                hit = Objects.equals(actual, Objects.toString(value, null));
                break;
            case "!=":
                hit = !Objects.equals(actual, Objects.toString(value, null));
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                hit = values.stream().anyMatch(v -> Objects.equals(actual, Objects.toString(v, null)));
                break;
            case "is null":
                hit = actual == null;
                break;
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
        return hit || ors.stream().anyMatch(filter -> filter.test(row));
    }
}
