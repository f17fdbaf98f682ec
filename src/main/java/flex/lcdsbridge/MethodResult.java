/*
 * Mutable holder for the serialized result of one native method call.
 */
package flex.lcdsbridge;

import flex.messaging.io.amf.SerializedObject;

public class MethodResult {
	public SerializedObject result;

	public MethodResult() {
	}
}
