/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package app.capture.fragment;

public interface FlowListener {
}
