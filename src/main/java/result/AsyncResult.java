package result;

/** The outcome of a one-shot device request: a result, or an error message. */
public class AsyncResult<T> {
    private T result;
    private String error;

    public void setResult(T result) {
        this.result = result;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
