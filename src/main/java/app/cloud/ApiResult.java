/*
 * Holds one call's outcome: setData stores data with code 0, setError stores a code and message,
 * and an untouched result keeps code -99.
 */
package app.cloud;

public class ApiResult<T> {
    private T data;
    private int code;
    private String message;

    public ApiResult() {
        this.code = -99;
        this.message = "No error message";
    }

    public void setError(int code, String message) {
        this.message = message;
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
        this.code = 0;
    }
}
