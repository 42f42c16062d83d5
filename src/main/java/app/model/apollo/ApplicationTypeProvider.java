/*
 * Supplies the value sent in the Apollo-Application-Type request header.
 */
package app.model.apollo;

public interface ApplicationTypeProvider {
    String getApplicationType();
}
