/*
 * Extends the app hooks with price formatting, decimal scale and string lookup.
 */
package app.model.apollo;

import app.hooks.AppHooks;

public interface ApolloConfig extends AppHooks {
    PriceFormatter getPriceFormatter();
    int getDecimalScale();
    StringResolver getStringResolver();
}
