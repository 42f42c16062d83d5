/*
 * Logout response that holds a MagentoSuccess in a private field with no accessor.
 */
package ee.syrenor.network.api.magento.dto;

/** Logout data */
@SuppressWarnings("WeakerAccess")
public class LogoutData extends BaseMagentoResp {

    private static final long serialVersionUID = 3674581474521373518L;
    private MagentoSuccess success;

}
