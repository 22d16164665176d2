/*
 * Declares the server API as Retrofit methods, each a POST to a path under /index.php/admin/ that
 * returns an rx Observable of BaseRespBean. Where the server sends data, the Observable is typed
 * by that data. Most calls send one bean or map as the request body; the two upload calls instead
 * send a multipart form of named text parts plus one file part. HttpMethod creates the
 * implementation and schedules the calls.
 */
package cn.garlania.android.http;

import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.DataBean;
import cn.garlania.android.bean.DataImgReqBean;
import cn.garlania.android.bean.DataImgRespBean;
import cn.garlania.android.bean.SendMessageReqBean;
import cn.garlania.android.bean.Tocken;
import cn.garlania.android.bean.ToyBean;
import cn.garlania.android.bean.ToysContentReqBean;
import cn.garlania.android.bean.ToysContentRespBean;
import cn.garlania.android.bean.UpdatePwdReqBean;
import cn.garlania.android.bean.UserInfoRespBean;
import cn.garlania.android.bean.UserLoginReqBean;
import cn.garlania.android.bean.UserLoginRespBean;
import cn.garlania.android.bean.UserRegisterReqBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.Part;

import rx.Observable;

/**
 * 请求服务端的Interface
 */
public interface HttpService {

	@HTTP(path = "/index.php/admin/user/userRegister", method = "POST", hasBody = true)
	Observable<BaseRespBean> userRegister(@Body UserRegisterReqBean userRegisterReq);

	@HTTP(path = "/index.php/admin/user/userLogin", method = "POST", hasBody = true)
	Observable<BaseRespBean<Tocken>> userLogin(@Body UserLoginReqBean userLoginReq);

	/**
	 * Takes the nested UserLoginRespBean.Tocken, a different type from the Tocken the other calls
	 * send.
	 */
	@HTTP(path = "/index.php/admin/user/isverif", method = "POST", hasBody = true)
	Observable<BaseRespBean> isverif(@Body UserLoginRespBean.Tocken tocken);

	@HTTP(path = "/index.php/admin/user/userInfo", method = "POST", hasBody = true)
	Observable<BaseRespBean<UserInfoRespBean>> userInfo(@Body Tocken tocken);

	@HTTP(path = "/index.php/admin/user/send", method = "POST", hasBody = true)
	Observable<BaseRespBean> sendMessage(@Body SendMessageReqBean sendMessageReq);

	/**
	 * It has no parameter, so the body carries nothing from the caller.
	 */
	@HTTP(path = "/index.php/admin/applications/applicationInfo", method = "POST", hasBody = true)
	Observable<BaseRespBean<List<ToyBean>>> applicationInfo();

	@HTTP(path = "/index.php/admin/applications/applicationContent", method = "POST", hasBody = true)
	Observable<BaseRespBean<ToysContentRespBean>> applicationContent(@Body ToysContentReqBean toysContentReq);

	@HTTP(path = "/index.php/admin/datas/getdatas", method = "POST", hasBody = true)
	Observable<BaseRespBean<List<DataBean>>> getdatas(@Body Tocken tocken);

	@HTTP(path = "/index.php/admin/datas/datasimg", method = "POST", hasBody = true)
	Observable<BaseRespBean<DataImgRespBean>> datasimg(@Body DataImgReqBean dataImgReq);

	@HTTP(path = "/index.php/admin/user/uppwd", method = "POST", hasBody = true)
	Observable<BaseRespBean> uppwd(@Body UpdatePwdReqBean updatePwdReq);

	/**
	 * The whole map is sent as the body, so its keys become the body's field names.
	 */
	@HTTP(path = "/index.php/admin/user/getApplication", method = "POST", hasBody = true)
	Observable<BaseRespBean<List<Map<String, Object>>>> getUserApplication(@Body HashMap<String, String> params);

	@HTTP(path = "/index.php/admin/user/updatePwd", method = "POST", hasBody = true)
	Observable<BaseRespBean> updatePwd(@Body Map<String, String> params);

	@HTTP(path = "/index.php/admin/datas/uploads", method = "POST", hasBody = true)
	@Multipart
	Observable<BaseRespBean> uploads(@Part("tocken") RequestBody tocken,@Part("start_time") RequestBody start_time, @Part("stop_time") RequestBody stop_time, @Part MultipartBody.Part file);

	/**
	 * Same form layout with five named text fields. When file is null, Retrofit leaves that part
	 * out.
	 */
	@HTTP(path = "/index.php/admin/user/uplodeUser", method = "POST", hasBody = true)
	@Multipart
	Observable<BaseRespBean> uplodeUser(@Part("tocken") RequestBody tocken,@Part("user_age") RequestBody user_age, @Part("user_gender") RequestBody user_gender,@Part("user_address") RequestBody user_address,@Part("user_name") RequestBody user_name, @Part MultipartBody.Part file);

}
