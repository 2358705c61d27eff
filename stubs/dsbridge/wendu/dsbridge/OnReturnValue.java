// Stand-in for DSBridge's callback type (com.github.wendux:DSBridge-Android, not served): the value
// a JavaScript handler of the page returns.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
