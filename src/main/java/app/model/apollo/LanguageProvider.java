/*
 * Supplies the language sent as Accept-Language when it is non-empty.
 */
package app.model.apollo;

public interface LanguageProvider {
    String getLanguage();
}
