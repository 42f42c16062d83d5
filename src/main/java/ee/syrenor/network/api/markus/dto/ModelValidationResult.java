/*
 * Outcome of validating one property: the property's name, a message and a status code from the
 * VALIDATION_ constants.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ModelValidationResult extends BaseObject {
	
	private static final long serialVersionUID = 2758516037764503007L;
	
	/**
	 * 0 is what the int field holds when nothing set it, so a result that was never filled reads
	 * as unknown.
	 */
	public static final int VALIDATION_UNKNOWN = 0;
	public static final int VALIDATION_OK = 1;
	public static final int VALIDATION_ERROR = 2;
	
	private String PropertyName;
	private String Message;
	private int ValidationStatus;

	/**
	 * The empty constructor leaves ValidationStatus at 0 (VALIDATION_UNKNOWN) and both strings
	 * null.
	 */
	public ModelValidationResult() {
	}

    public ModelValidationResult(String propertyName, String message, int validationStatus) {
        PropertyName = propertyName;
        Message = message;
        ValidationStatus = validationStatus;
    }

    public String getMessage(){
		return Message;
	}

	public String getPropertyName(){
		return PropertyName;
	}

	public int getValidationStatus(){
		return ValidationStatus;
	}

	@Override
	public String toString() {
		return "ModelValidationResult{"
				+ "PropertyName='" + PropertyName + '\''
				+ ", Message='" + Message + '\''
				+ ", ValidationStatus=" + ValidationStatus
				+ '}';
	}
}
