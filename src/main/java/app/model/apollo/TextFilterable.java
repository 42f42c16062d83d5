/*
 * Supplies the string that a text filter matches an item against.
 */
package app.model.apollo;

public interface TextFilterable {
    String getValueForTextFilter();
}
