package com.welrerio.wifi.api;

import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOPayProductInfo;
import com.welrerio.wifi.WebService.Models.SOPayRecord;
import com.welrerio.wifi.WebService.Models.SOVipStatusInfo;

import java.util.List;

import io.reactivex.Observable;
import net.ApiRetrofitClient;
import net.ObservableHelper;
import net.ResponseMapper;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The cloud's pay calls (the IFTTT subscription): on the same client and envelope as CloudApi. */
public class PayApi extends ObservableHelper {

    /** The logged-in account's subscription to the service (e.g. "IFTTT"). */
    public static Observable<SOVipStatusInfo> getVipStatus(String serviceName) {
        return wrap(service().getVipStatus(serviceName)).map(new ResponseMapper<>());
    }

    /** The products on sale with their prices. */
    public static Observable<List<SOPayProductInfo>> getPayProducts() {
        return wrap(service().getPayProducts()).map(new ResponseMapper<>());
    }

    /** The purchases of the account with this uniID. */
    public static Observable<List<SOPayRecord>> getPayRecordList(String userUniId) {
        return wrap(service().getPayRecordList(userUniId)).map(new ResponseMapper<>());
    }

    private static PayService service() {
        return ApiRetrofitClient.getInstance().create(PayService.class);
    }

    public interface PayService {
        @GET("pay/getVipStatus/ZG001")
        Observable<BaseResponse<SOVipStatusInfo>> getVipStatus(@Query("serviceName") String serviceName);

        @GET("pay/getPayProducts/ZG001")
        Observable<BaseResponse<List<SOPayProductInfo>>> getPayProducts();

        @GET("pay/getPayRecordList/ZG001")
        Observable<BaseResponse<List<SOPayRecord>>> getPayRecordList(@Query("userUniID") String userUniId);
    }
}
