package net;

import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Function;

/** Takes the data out of a successful reply; a reply with a code other than 0 is an error. */
public class ResponseMapper<T> implements Function<BaseResponse<T>, T> {
    @Override
    public T apply(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new RequestErrorException(response.code, response.msg);
        }
        return response.data;
    }
}
