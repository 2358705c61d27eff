package remote.api.core.result;

/** The outcome of a blocking call to a device: code 0 with its data, or another code with a message. */
public class ResponseResult {
    private final int code;
    private final Object data;
    private final String message;

    public ResponseResult(int code, Object data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public static ResponseResult success(Object data) {
        return new ResponseResult(0, data, "");
    }

    public static ResponseResult failure(String message) {
        return new ResponseResult(-1, null, message);
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
