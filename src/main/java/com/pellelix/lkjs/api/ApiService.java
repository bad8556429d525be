/*
 * Declares the Retrofit endpoints for the KJS service, each method mapping to one HTTP request
 * resolved against API_HOST and grouped by user, image, course, book, favor, order and address.
 * Every method sends the fixed header "X-KJS: KAOJS/1.0". Most are POSTs whose parameters become
 * form fields. The GET methods, and a few POSTs, put values into the URL path or query string, and
 * saveUser sends multipart parts. Each method returns an unexecuted Call, which the caller must
 * execute or enqueue. Its response type is Result or a subclass, which share the errcode and
 * errmsg envelope and add endpoint-specific payload fields.
 */
package com.pellelix.lkjs.api;

import com.pellelix.lkjs.model.Address;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.model.Image;
import com.pellelix.lkjs.model.Order;
import com.pellelix.lkjs.model.Section;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * KJS-API 接口
 */
public interface ApiService {
    /**
     * Base address of the service, taken from the "kjs.host" system property when it is set;
     * API_HOST adds the "/api/" prefix that every relative path below is joined to.
     */
    String HOST = System.getProperty("kjs.host", "https://api-host.example");
    String HOST_TEST = "https://172.27.165.1:5566";
    String API_HOST = HOST + "/api/";

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------user-------------------------------
    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/qqlogin")
    Call<ResultUser> qqlogin(@Field("nickname") String nickname,
                             @Field("gender") String gender,
                             @Field("headimgurl") String headimgurl,
                             @Field("openid") String openid);

    /**
     * Sends only the single wxcode field, whereas qqlogin and wblogin send the four profile fields
     * nickname, gender, headimgurl and openid.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/wxlogin")
    Call<ResultUser> wxlogin(@Field("wxcode") String wxcode);

    /**
     * Takes the same four profile fields as qqlogin and differs only in its path, user/wblogin.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/wblogin")
    Call<ResultUser> wblogin(@Field("nickname") String nickname,
                             @Field("gender") String gender,
                             @Field("headimgurl") String headimgurl,
                             @Field("openid") String openid);

    /**
     * Identifies the account by phone number alone, with no user_id or old password, unlike
     * changepwd below, which needs both.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/resetpwd")
    Call<Result> resetpwd(@Field("phonenum") String phonenum,
                          @Field("newpwd") String newpwd);

    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/changepwd")
    Call<Result> changepwd(@Field("user_id") int user_id,
                           @Field("oldpwd") String oldpwd,
                           @Field("newpwd") String newpwd);

    /**
     * The field names here are username, userphone and password, while login expects loginphone
     * and loginpwd, so the two forms are not interchangeable.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/register")
    Call<ResultUser> register(@Field("username") String username,
                              @Field("userphone") String userphone,
                              @Field("password") String password);

    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("user/login")
    Call<ResultUser> login(@Field("loginphone") String loginphone,
                           @Field("loginpwd") String loginpwd);

    /**
     * Multipart request: the id fills the {id} path segment and each map entry becomes one part
     * named by its key, so even plain text values must be wrapped as RequestBody by the caller.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @Multipart
    @POST("user/{id}")
    Call<ResultUser> saveUser(@Path("id") int id,
                              @PartMap Map<String, RequestBody> postMap);

    /**
     * The phone number is substituted into the path rather than sent as a field; Retrofit
     * URL-encodes it by default because encoded is not set.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @GET("user/phcode/{phonenum}")
    Call<ResultCode> getCode(@Path(value = "phonenum") String phonenum);

    /**
     * The answer arrives in ResultUserExists.exists, a boxed Boolean that stays null if the
     * response omits it.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("user/exists")
    Call<ResultUserExists> userexists(@Field("phonenum") String phonenum);

    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("user/feedback")
    Call<Result> feedback(@Field("user_id") int user_id,
                          @Field("feedback") String feedback);

    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("user/setphonenum")
    Call<Result> setPhonenum(@Field("user_id") int user_id,
                             @Field("phonenum") String phonenum);

    /**
     * GET with user_id in the query string, e.g. hasPhonenum(5) requests
     * user/hasphonenum?user_id=5; the reply carries has_phonenum as an int plus top_image.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @GET("user/hasphonenum")
    Call<ResultHasPhone> hasPhonenum(@Query("user_id") int user_id);

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------image-------------------------------

    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("image/list")
    Call<Result<List<Image>>> imageList(@Field("user_id") int user_id);
    ////////////////////////////////////////////////////////////////////////////
    //--------------------------course-------------------------------

    @Headers({"X-KJS: KAOJS/1.0"})
    @FormUrlEncoded
    @POST("course/list")
    Call<Result<List<Course>>> coursesList(@Field("user_id") int user_id);


    /**
     * Filters by level through the query string and, unlike coursesList, sends no user_id.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @GET("course/level")
    Call<Result<List<Course>>> coursesByLevel(@Query("level") String level);


    /**
     * Requires both user_id and course_id; the sections come back in the generic data list.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("course/section/list")
    Call<Result<List<Section>>> sectionList(@Field("user_id") int user_id,
                                            @Field("course_id") int course_id);

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------book-------------------------------
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("book/list")
    Call<ResultBookList<Book>> booksList(@Field("user_id") int user_id);

    /**
     * The book id goes into the path, e.g. book(7) requests GET book/7, and the single Book is
     * returned in data.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @GET("book/{id}")
    Call<Result<Book>> book(@Path(value = "id") int book_id);

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------favor-------------------------------
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("favor/delete")
    Call<Result> deleteFavor(@Field("user_id") int user_id,
                             @Field("type") String type,
                             @Field("typeid") int typeid);

    /**
     * The list arrives in ResultFavorList.favorites, not in the inherited data field.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("favor/list")
    Call<ResultFavorList<Favor>> favorList(@Field("user_id") int user_id);

    /**
     * The type and typeid pair is the same one deleteFavor takes to remove the entry; the reply
     * carries one Favor in ResultFavor.fav.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("favor/add")
    Call<ResultFavor> newFavor(@Field("user_id") int user_id,
                               @Field("type") String type,
                               @Field("typeid") int typeid);
    ////////////////////////////////////////////////////////////////////////////
    //--------------------------order-------------------------------
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/myorders")
    Call<ResultOrderList<Order>> myorders(@Field("user_id") int user_id);

    /**
     * Each FieldMap entry is added as an extra form field next to user_id and addrid. Retrofit
     * rejects a null key or value in that map with an exception when the request is built.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/create")
    Call<ResultOrder> newOrder(@Field("user_id") int user_id,
                               @FieldMap() Map<String, String> map,
                               @Field("addrid") int addrid);

    /**
     * The reply reports orderno, paytime and courseid in ResultIfCoursePayed.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/ifcoursepayed")
    Call<ResultIfCoursePayed> ifCoursePayed(@Field("user_id") int user_id,
                                            @Field("courseid") int courseid);

    /**
     * Orders are addressed by their orderno string here, not by a numeric id.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/cancelorder")
    Call<Result> cancelOrder(@Field("user_id") int user_id,
                             @Field("orderno") String orderno);

    /**
     * The reply's alipaystr field carries the string produced for the given order.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/alipay")
    Call<ResultAlipay> alipay(@Field("user_id") int user_id,
                              @Field("orderno") String orderno);

    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("order/wxpay")
    Call<ResultWxPay> wxpay(@Field("user_id") int user_id,
                            @Field("orderno") String orderno);
    ////////////////////////////////////////////////////////////////////////////
    //--------------------------address-------------------------------

    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/save")
    Call<Result> editAddress(@Field("user_id") int user_id,
                             @Field("id") int id,
                             @Field("receiver") String receiver,
                             @Field("phone") String phone,
                             @Field("region_code") String region_code,
                             @Field("detail_address") String detail_address);

    /**
     * Posts to the same address/save path as editAddress but without the id field, so the two
     * requests differ only by whether id is sent.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/save")
    Call<Result> newAddress(@Field("user_id") int user_id,
                            @Field("receiver") String receiver,
                            @Field("phone") String phone,
                            @Field("region_code") String region_code,
                            @Field("detail_address") String detail_address);

    /**
     * POST without FormUrlEncoded, so user_id travels in the query string and no form body is
     * sent.
     */
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/list")
    Call<Result<List<Address>>> listAddress(@Query("user_id") int user_id);


    /**
     * The address id fills the path segment while user_id goes in the form body.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/delete/{address_id}")
    Call<Result> deleteAddress(@Field("user_id") int user_id,
                               @Path("address_id") int address_id);

    /**
     * Same split as deleteAddress: the target id is in the path and user_id is in the form.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/default/{address_id}")
    Call<Result> setDefault(@Field("user_id") int user_id,
                            @Path("address_id") int address_id);

    /**
     * Shares the address/default prefix with setDefault but has no id segment; the address comes
     * back in ResultAddress.address rather than data.
     */
    @FormUrlEncoded
    @Headers({"X-KJS: KAOJS/1.0"})
    @POST("address/default")
    Call<ResultAddress> getDefaultAddress(@Field("user_id") int user_id);

}
