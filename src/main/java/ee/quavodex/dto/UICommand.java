/*
 * Carries a single integer command id fixed at construction. The factory builds the
 * invalidate-base-data command, and is() compares the stored id with a given value.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;

public class UICommand extends BaseObject {
	private static final long serialVersionUID = 8138852119045577892L;

	public static final int COMMAND_ID_NONE = 0,
							COMMAND_ID_INVALIDATE_BASE_DATA = 1;
	
	private int commandId;
	
	/**
	 * Any int is accepted. Ids other than the two constants are kept as they are and match neither
	 * constant in is().
	 */
	public UICommand( int id ) {
		commandId = id;
	}
	
	public static UICommand commandInvalidateBaseData() {
		return new UICommand( UICommand.COMMAND_ID_INVALIDATE_BASE_DATA );
	}
	
	
	
	public int getCommandId() {
		return commandId;
	}
	
	public boolean is( int id ) {
		return commandId == id;
	}

	@Override
	public String toString() {
		return "UICommand{" +
				"commandId=" + commandId +
				'}';
	}
}
