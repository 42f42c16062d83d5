package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

/* One corner of a layout section's outline; nothing in the app reads its content */
public class Point extends BaseObject {

	private static final long serialVersionUID = -4520930771862104513L;
}
