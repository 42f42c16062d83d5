/*
 * Pairs a user profile model with a validity flag and the list of model validation results that go
 * with it; getters only.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.util.List;

public class CreationData extends BaseObject {

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private MarkusUserProfile       Model;
	/**
	 * A primitive boolean, so a record without this key reads as invalid.
	 */
	private boolean                 IsValid;
	private List<ModelValidationResult> ModelErrors;

	// =============================Getters & setters==================================================================

	public MarkusUserProfile getModel() {
		return Model;
	}

	public List<ModelValidationResult> getModelErrors() {
		return ModelErrors;
	}

	public boolean isValid() {
		return IsValid;
	}
}
