/*
 * Sends every flower call as a JSON POST. A FlowerApi method builds a request, send stamps the
 * session token onto it, and CloudHttpClient delivers it to the flower path or the account path
 * under the server base URL. On success a Pick lambda takes the wanted field out of the parsed
 * response for the caller's ResultCallback, and on failure only a status code is passed on. Login
 * and registration go through login, which stores the returned token in AppSession before calling
 * back, so every later request carries it. Uploads do not go through send and put the token in the
 * query string instead.
 */
package api;

import com.google.gson.Gson;
import com.zd.api.msg.user.AddSuggest;
import com.zd.api.msg.user.FlowerClassicTags;
import com.zd.api.msg.user.FlowerDelete;
import com.zd.api.msg.user.FlowerDetail;
import com.zd.api.msg.user.FlowerIdentify;
import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.api.msg.user.FlowerImages;
import com.zd.api.msg.user.FlowerLike;
import com.zd.api.msg.user.FlowerMessages;
import com.zd.api.msg.user.FlowerNewSearch;
import com.zd.api.msg.user.FlowerRanking;
import com.zd.api.msg.user.FlowerRecords;
import com.zd.api.msg.user.FlowerRegister;
import com.zd.api.msg.user.FlowerResetPassword;
import com.zd.api.msg.user.FlowerSearch;
import com.zd.api.msg.user.FlowerSyncHistory;
import com.zd.api.msg.user.FlowerTag;
import com.zd.api.msg.user.FlowerUpload;
import com.zd.api.msg.user.FlowerUserEdit;
import com.zd.api.msg.user.FlowerVisitLogin;
import com.zd.api.msg.user.GeoInfoReq;
import com.zd.api.msg.user.PoiDetail;
import com.zd.api.msg.user.UserDetail;
import com.zd.api.msg.user.UserRequest;
import com.zd.zhaohuaxishi.application.AppSession;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import cn.zd.httpcloud.async.bs.account.LoginPair;
import model.FlowerGroup;
import model.FlowerInfo;
import model.FlowerItem;
import model.FlowerMessage;
import model.FlowerRank;
import model.FlowerResult;
import model.FlowerSearchItem;
import net.dorravio.api.ApiEndpoint;
import net.dorravio.api.CloudHttpClient;
import net.dorravio.api.ServerConfig;
import protocol.ApiError;
import protocol.BaseResponse;
import protocol.ResponseMeta;

/**
 * 花卉API: 每个调用把 com.zd.api.msg.user 的请求写成JSON, 带上登录用户或游客的token,
 * 经 CloudHttpClient 发到 ServerConfig.getBaseUrl()
 */
public class ApiRequests {
    /**
     * Appended to the base URL for every call except the account, upload and wiki ones.
     */
    public static final String FLOWER_PATH = "/v1/flower";

    public static class FlowerApi {

        public static void getVisitLogin(ResultCallback<FlowerVisitLogin.Result> callback) {
            // Visitor login posts to the account URL and passes the whole result on; unlike login,
            // it stores no token.
            post(accountUrl(ServerConfig.getBaseUrl()), new FlowerVisitLogin.Request(), callback, (FlowerVisitLogin.Result r) -> r);
        }

        /** 成功时先保存新token, 之后的请求都带它 */
        public static void loginWithPassword(String baseUrl, String phone, String password, LoginPair.LoginCallback callback) {
            // Uses the caller's base URL instead of ServerConfig's, and the request carries only
            // the MD5 hex of the password.
            login(accountUrl(baseUrl), new LoginPair.Request(phone, md5(password)), callback);
        }

        public static void register(String phone, String password, LoginPair.LoginCallback callback) {
            // Goes through login, so a successful registration also stores the returned token.
            login(accountUrl(ServerConfig.getBaseUrl()), new FlowerRegister.Request(phone, md5(password)), callback);
        }

        public static void resetPassword(String phone, String password, ResultCallback<String> callback) {
            // Goes through post, so no token is saved; the callback gets the raw data text of the
            // response.
            post(accountUrl(ServerConfig.getBaseUrl()), new FlowerResetPassword.Request(phone, md5(password)), callback, (FlowerResetPassword.Response r) -> r.getRawData());
        }

        public static void getUserDetail(String userId, ResultCallback<UserDetail.UserInfo> callback) {
            // Identity picks like this one hand the whole parsed response to the callback.
            post(new UserDetail.Request(userId), callback, (UserDetail.UserInfo r) -> r);
        }

        public static void getSyncHistory(String userId, ResultCallback<FlowerSyncHistory.Response> callback) {
            post(new FlowerSyncHistory.Request(userId), callback, (FlowerSyncHistory.Response r) -> r);
        }

        public static void editUserFlower(String avatarUrl, String nickname, ResultCallback<FlowerUserEdit.Data> callback) {
            post(new FlowerUserEdit.Request(avatarUrl, nickname), callback, (FlowerUserEdit.Data r) -> r);
        }

        /** 上传本地图片, 回答它们在服务器上的URL */
        public static void uploadImages(List<String> paths, final ActionCallback<List<String>> callback) {
            // Builds one part name per path, in order, so two paths give file0 and file1. An empty
            // list still reaches uploadFiles, with no files.
            List<String> names = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                names.add("file" + i);
            }
            // Uploads do not use send, so the token goes URL-encoded into the query string
            // instead; a null token becomes an empty value.
            String url = ServerConfig.getBaseUrl() + "/upload?token=" + encode(AppSession.getInstance().getToken());
            CloudHttpClient.uploadFiles(new FlowerUpload.Request(), paths, names, url, new protocol.ResultCallback<FlowerUpload.Response>() {
                @Override
                public void onSuccess(FlowerUpload.Response response, ResponseMeta meta) {
                    // Hands on the URL list from the response as parsed.
                    callback.onSuccess(response.urls);
                }

                @Override
                public void onError(ApiError error) {
                    // Unlike post, uploads report both a status and a message text.
                    callback.onError(status(error), message(error));
                }
            });
        }

        public static void identifyFlower(String imageUrl, int count, double lat, double lng, String city, String address,
                                          ResultCallback<ArrayList<FlowerResult>> callback) {
            // The callback gets only the results list, not the response around it.
            post(new FlowerIdentify.Request(imageUrl, count, lat, lng, city, address), callback, (FlowerIdentify.Response r) -> r.results);
        }

        /** 上传者认定识别结果 */
        public static void setFlowerTag(String flowerId, String name, ResultCallback<String> callback) {
            // The three tag calls share one request type and differ only in the method name they
            // send.
            tag("setFlowerTag", flowerId, name, callback);
        }

        /** 提交一个新花名(包括"未识别") */
        public static void createFlowerTag(String flowerId, String name, ResultCallback<String> callback) {
            tag("createFlowerTag", flowerId, name, callback);
        }

        /** 认同已有的花名 */
        public static void addFlowerTag(String flowerId, String name, ResultCallback<String> callback) {
            tag("addFlowerTag", flowerId, name, callback);
        }

        public static void likeFlower(String flowerId, int value, ResultCallback<String> callback) {
            post(new FlowerLike.Request(flowerId, value), callback, (FlowerLike.Response r) -> r.getRawData());
        }

        public static void deleteIdentify(String flowerId, ResultCallback<String> callback) {
            post(new FlowerDelete.Request(flowerId), callback, (FlowerDelete.Response r) -> r.getRawData());
        }

        public static void searchNewFlowers(int flushId, int size, ResultCallback<FlowerNewSearch.Result> callback) {
            post(new FlowerNewSearch.Request(flushId, size), callback, (FlowerNewSearch.Result r) -> r);
        }

        public static void getFlowerIdentifyInfo(String flowerId, ResultCallback<FlowerIdentifyInfo.IdentifyInfo> callback) {
            post(new FlowerIdentifyInfo.Request(flowerId), callback, (FlowerIdentifyInfo.IdentifyInfo r) -> r);
        }

        public static void getFlowerImages(String name, ResultCallback<ArrayList<FlowerItem>> callback) {
            post(new FlowerImages.Request(name), callback, (FlowerImages.Response r) -> r.items);
        }

        /**
         * Only builds a URL and sends nothing. The name is URL-encoded, so a space becomes '+',
         * and a null name gives an empty last segment.
         */
        public static String getWikiUrl(String name) {
            return ServerConfig.getBaseUrl() + "/wiki/" + encode(name);
        }

        public static void getFlowerDetail(String name, ResultCallback<FlowerDetail.Data> callback) {
            post(new FlowerDetail.Request(name), callback, (FlowerDetail.Data r) -> r);
        }

        public static void addSuggestion(String content, ResultCallback<AddSuggest.Data> callback) {
            post(new AddSuggest.Request(content), callback, (AddSuggest.Data r) -> r);
        }

        public static void getGeoInfo(double lat, double lng, ResultCallback<GeoInfoReq.Response> callback) {
            post(new GeoInfoReq.Request(lat, lng), callback, (GeoInfoReq.Response r) -> r);
        }

        public static void getPoiDetail(String city, String address, int page, ResultCallback<PoiDetail.Response> callback) {
            post(new PoiDetail.Request(city, address, page), callback, (PoiDetail.Response r) -> r);
        }

        /** 某种花最近的上传 */
        public static void getRecentFlowerDetails(double lat, double lng, String name, String city, int page, int size,
                                                  ResultCallback<ArrayList<FlowerInfo>> callback) {
            // geo fills the location fields of the request, then records posts it and picks the
            // flowers list.
            records(geo(new FlowerRecords.Request("getRecentFlowerDetails", page, size), lat, lng, name, city), callback);
        }

        /** 某种花离得最近的上传 */
        public static void searchFlowersGeo(double lat, double lng, String name, String city, int page, int size,
                                            ResultCallback<ArrayList<FlowerInfo>> callback) {
            records(geo(new FlowerRecords.Request("searchFlowersGeo", page, size), lat, lng, name, city), callback);
        }

        /** 当前用户最近的上传 */
        public static void getRecentFlowers(int size, int page, ResultCallback<ArrayList<FlowerInfo>> callback) {
            // The parameters come as size then page, but the request takes page then size; the
            // order here keeps each value in its place.
            records(new FlowerRecords.Request("getRecentFlowers", page, size), callback);
        }

        /** 某用户的上传 */
        public static void getMyIdentifications(String userId, int size, int page, ResultCallback<ArrayList<FlowerInfo>> callback) {
            FlowerRecords.Request request = new FlowerRecords.Request("getMyIdentifications", page, size);
            // The constructor has no userId parameter, so the field is set on the request
            // afterwards.
            request.userId = userId;
            records(request, callback);
        }

        /** 某用户上传和鉴定过的记录 */
        public static void getUserFlowHistory(String userId, int size, int page, ResultCallback<ArrayList<FlowerInfo>> callback) {
            FlowerRecords.Request request = new FlowerRecords.Request("getUserFlowHistory", page, size);
            request.userId = userId;
            records(request, callback);
        }

        public static void getClassicFlowerTags(String userId, String tag, int size, int page, ResultCallback<ArrayList<FlowerGroup>> callback) {
            // This request takes size before page, unlike FlowerRecords.Request.
            post(new FlowerClassicTags.Request(userId, tag, size, page), callback, (FlowerClassicTags.Response r) -> r.groups);
        }

        public static void searchTags(String term, ResultCallback<ArrayList<FlowerSearchItem>> callback) {
            // searchTags and searchTagsAndPoi send the same request type and differ only in the
            // method name.
            post(new FlowerSearch.Request("searchTags", term), callback, (FlowerSearch.Response r) -> r.items);
        }

        public static void searchTagsAndPoi(String term, ResultCallback<ArrayList<FlowerSearchItem>> callback) {
            post(new FlowerSearch.Request("searchTagsAndPoi", term), callback, (FlowerSearch.Response r) -> r.items);
        }

        public static void getFlowerRanking(String city, int size, ResultCallback<ArrayList<FlowerRank>> callback) {
            post(new FlowerRanking.Request(city, size), callback, (FlowerRanking.Response r) -> r.ranks);
        }

        public static void getMessages(int page, int size, ResultCallback<ArrayList<FlowerMessage>> callback) {
            post(new FlowerMessages.Request(page, size), callback, (FlowerMessages.Response r) -> r.messages);
        }
    }

    /**
     * Takes the value a ResultCallback receives out of a parsed response, so one post method
     * serves every call.
     */
    private interface Pick<R, T> {
        T from(R response);
    }

    private static String accountUrl(String baseUrl) {
        return baseUrl + ApiEndpoint.ACCOUNT_PATH;
    }

    /**
     * Changes the given request and returns the same object, so it can wrap the constructor call.
     */
    private static FlowerRecords.Request geo(FlowerRecords.Request request, double lat, double lng, String name, String city) {
        request.latitude = lat;
        request.longitude = lng;
        request.name = name;
        request.city = city;
        return request;
    }

    private static void records(FlowerRecords.Request request, ResultCallback<ArrayList<FlowerInfo>> callback) {
        post(request, callback, (FlowerRecords.Response r) -> r.flowers);
    }

    private static void tag(String method, String flowerId, String name, ResultCallback<String> callback) {
        post(new FlowerTag.Request(method, flowerId, name), callback, (FlowerTag.Response r) -> r.getRawData());
    }

    /**
     * The default target is the base URL plus FLOWER_PATH. The base URL is read again on every
     * call, so a changed base URL applies at once.
     */
    private static <R extends BaseResponse, T> void post(UserRequest request, ResultCallback<T> callback, Pick<R, T> pick) {
        post(ServerConfig.getBaseUrl() + FLOWER_PATH, request, callback, pick);
    }

    /**
     * The lambda's parameter type fixes R, and R has to match the response class the request was
     * built with.
     */
    private static <R extends BaseResponse, T> void post(String url, UserRequest request, final ResultCallback<T> callback, final Pick<R, T> pick) {
        send(url, request, new protocol.ResultCallback<R>() {
            @Override
            public void onSuccess(R response, ResponseMeta meta) {
                callback.onSuccess(pick.from(response));
            }

            @Override
            public void onError(ApiError error) {
                // Only the status reaches the caller; the error's message is dropped for these
                // calls.
                callback.onStatus(status(error));
            }
        });
    }

    private static void login(String url, UserRequest request, final LoginPair.LoginCallback callback) {
        send(url, request, new protocol.ResultCallback<LoginPair.Result>() {
            @Override
            public void onSuccess(LoginPair.Result result, ResponseMeta meta) {
                // The token is stored before the callback runs, so requests made inside onSuccess
                // already carry it.
                AppSession.getInstance().setToken(result.token);
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                // Fills in the message on the error itself, so the callback's error always holds
                // some text.
                error.message = message(error);
                callback.onError(error);
            }
        });
    }

    private static void send(String url, UserRequest request, protocol.ResultCallback<?> callback) {
        // Every request gets the current session token here, overwriting any value the caller set.
        request.token = AppSession.getInstance().getToken();
        // A new Gson serializes the request's fields, the token included.
        CloudHttpClient.sendRequest(url, new Gson().toJson(request), request, callback);
    }

    private static int status(ApiError error) {
        // A code of 0 counts as no code. Code 0 gives CloudHttpClient.ERROR_CODE, and code 401
        // stays 401.
        return error.code != 0 ? error.code : CloudHttpClient.ERROR_CODE;
    }

    private static String message(ApiError error) {
        // Takes the error's own message first, then the server's meta message, then a
        // network-error text with the status in brackets.
        if (error.message != null) {
            return error.message;
        }
        return error.meta != null && error.meta.message != null ? error.meta.message : "网络错误(" + status(error) + ")";
    }

    private static String encode(String text) {
        try {
            // A null text is encoded as empty instead of failing.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch should not be reached.
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            // A null text throws inside the try and comes out as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zeros, and %032x pads back to 32 hex digits, so a digest
            // starting with 0x0a keeps its leading 0.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
