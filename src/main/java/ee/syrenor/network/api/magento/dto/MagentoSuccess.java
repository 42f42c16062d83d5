package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

/** The "success" block of a Magento answer; nothing in the app reads its content. */
public class MagentoSuccess extends BaseObject {

    private static final long serialVersionUID = 1290342417806733195L;
}
