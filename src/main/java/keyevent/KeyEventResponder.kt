/*
 * Callback that learns whether a key event was handled.
 */
package keyevent

interface KeyEventResponder {
    fun onKeyEventHandled(handled: Boolean)
}
