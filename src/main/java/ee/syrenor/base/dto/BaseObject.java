/*
 * Empty Serializable root type that other data classes extend.
 */
package ee.syrenor.base.dto;

import java.io.Serializable;

public abstract class BaseObject implements Serializable {
}
