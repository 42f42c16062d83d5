/*
 * Reports a registration outcome to listeners under the request tag, together with the server's
 * per-field validation results.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ModelValidationResult;

import java.util.ArrayList;

/**
 * Result of a registration: whether the server accepted it, and its field errors when it did not.
 */
public class CustomerCreateResp extends BaseResp {

    private static final long serialVersionUID = -2614404553189627714L;
    private final boolean valid;
    /**
     * Stored as given; nothing here ties it to valid, so it can be null or empty in either case,
     * and callers should read isValid first.
     */
    private final ArrayList<ModelValidationResult> errors;

    public CustomerCreateResp(boolean valid, ArrayList<ModelValidationResult> errors, String tag) {
        this.valid = valid;
        this.errors = errors;
        this.tag = tag;
    }

    public boolean isValid() {
        return valid;
    }

    public ArrayList<ModelValidationResult> getErrors() {
        return errors;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "CustomerCreateResp{" +
                "valid=" + valid +
                ", errors=" + errors +
                '}';
    }
}
