/*
 * Two entry points, each building a new CustomerAccountUpdater around the given data manager and
 * passing it the storage and request tag. One calls refreshAddress; the other calls
 * submitProfileEdit with the supplied profile. No state is kept between calls.
 */
package ee.quavodex.request;

import app.storage.StorageAccess;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.UserProfile;

public class PaymentFacade {
    
    public void startSession(ApolloDataManager dataManager, StorageAccess storage, String requestTag) {
        CustomerAccountUpdater cau = new CustomerAccountUpdater(dataManager);
        cau.refreshAddress(dataManager, storage, requestTag);
    }
    
    public void startSessionWithProfile(ApolloDataManager dataManager, StorageAccess storage, UserProfile profile, String requestTag) {
        CustomerAccountUpdater cau = new CustomerAccountUpdater(dataManager);
        cau.submitProfileEdit(dataManager, storage, profile, requestTag);
    }
}
