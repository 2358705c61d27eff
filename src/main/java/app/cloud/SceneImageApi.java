/*
 * Downloads scene pictures through the ImageService Retrofit interface and uploads a scene image
 * file. Each call takes a new ImageService from ImageRetrofitClient. Both downloads pass the raw
 * reply to a decode helper that throws RequestErrorException 40007 when contentType is null, when
 * its e() text lacks "octet-stream", or when the bytes are empty. Otherwise the helper decodes the
 * bytes with BitmapFactory and caches a non-null Bitmap through AppSettings, keyed by sceneIconMd5
 * and App's current user id.
 */
package app.cloud;

import ai.o_2;
import ai.q_2;
import ai.t_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.io.File;
import java.io.IOException;

import net.ImageRetrofitClient;
import net.ObservableHelper;
import net.RequestBodies;
import net.ResponseMapper;

import pg.i_2;
import pg.j_2;
import pg.l;

import settings.AppSettings;

import wd.f_2;

public class SceneImageApi extends ObservableHelper {
    /**
     * sceneIconMd5 serves both as the iconMd5 query value and as the cache key.
     */
    public static f_2<Bitmap> downloadSceneImage(String sceneIconMd5) {
        return wrap(imageService().fetchSceneIcon(sceneIconMd5)).z(body -> decodeSceneImage(sceneIconMd5, body));
    }

    /**
     * The request is made by sceneUniId, but the resulting bitmap is cached under sceneIconMd5.
     */
    public static f_2<Bitmap> downloadSceneIcon(String sceneUniId, String sceneIconMd5) {
        return wrap(imageService().fetchSceneImage(sceneUniId)).z(body -> decodeSceneIcon(sceneIconMd5, body));
    }

    private static ImageService imageService() {
        return ImageRetrofitClient.getInstance().create(ImageService.class);
    }

    private static Bitmap decodeSceneImage(String sceneIconMd5, l response) throws IOException {
        i_2 contentType = response.h();
        if (contentType == null || !contentType.e().contains("octet-stream")) {
            throw new RequestErrorException(40007, "下载图片失败");
        }

        byte[] data = response.b();
        if (data.length <= 0) {
            throw new RequestErrorException(40007, "下载图片失败");
        }

        // decodeByteArray returns null for bytes it cannot decode; that null is returned without
        // being saved.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            AppSettings.getInstance().saveBitmap(sceneIconMd5, bitmap, App.getInstance().getUserId());
        }
        return bitmap;
    }

    private static Bitmap decodeSceneIcon(String sceneIconMd5, l response) throws IOException {
        i_2 contentType = response.h();
        if (contentType == null || !contentType.e().contains("octet-stream")) {
            throw new RequestErrorException(40007, "下载图片失败");
        }

        byte[] data = response.b();
        if (data.length <= 0) {
            throw new RequestErrorException(40007, "下载图片失败");
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            AppSettings.getInstance().saveBitmap(sceneIconMd5, bitmap, App.getInstance().getUserId());
        }
        return bitmap;
    }

    /**
     * md5 and suffix are sent both as query parameters and inside the file part built by
     * RequestBodies.filePart.
     */
    public static f_2<SOSceneItem> uploadSceneImage(String sceneUniId, File sourceFile, String md5, String suffix) {
        return wrap(imageService().uploadSceneImage(sceneUniId, md5, suffix, RequestBodies.filePart(sourceFile, md5, suffix)))
                .z(new ResponseMapper<>());
    }

    public interface ImageService {

        @ai.f_2("downloadSceneImg/ZG001")
        f_2<l> fetchSceneImage(@t_2("sceneUniId") String sceneUniId);

        @ai.f_2("downloadSceneIcon/ZG001")
        f_2<l> fetchSceneIcon(@t_2("iconMd5") String iconMd5);

        @ai.l
        @o_2("uploadSceneImg/ZG001")
        f_2<BaseResponse<SOSceneItem>> uploadSceneImage(
                @t_2("sceneUniId") String sceneUniId,
                @t_2("fileMd5") String fileMd5,
                @t_2("fileFormat") String fileFormat,
                @q_2 j_2.b_2 file);
    }
}
