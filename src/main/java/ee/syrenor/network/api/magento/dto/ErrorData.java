/*
 * Error response that adds no fields to BaseMagentoResp beyond its serial version.
 */
package ee.syrenor.network.api.magento.dto;

/** Error data. */
public class ErrorData extends BaseMagentoResp {

    private static final long serialVersionUID = -8213357313599381578L;

}
