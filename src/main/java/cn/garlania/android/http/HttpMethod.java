/*
 * Wraps the Retrofit HttpService in a single shared instance, so each server call can be started
 * with one method call. Every public method either hands a bean or map straight to the matching
 * service method, or first wraps strings and a file into multipart parts. It then passes the
 * resulting Observable to toSubscribe. That helper runs the network call on the IO scheduler and
 * delivers results to the caller's Subscriber on the Android main thread. The service is created
 * once, in the constructor.
 */
package cn.garlania.android.http;

import cn.garlania.android.base.BaseHttpMethod;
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
import cn.garlania.android.bean.UserRegisterReqBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *@Description: 请求方法
 */

public class HttpMethod extends BaseHttpMethod {

    /**
     * Host only, with no path. The service paths all start with a slash, which Retrofit resolves
     * from the host root, so each call goes to this host plus /index.php/admin/....
     */
    public static final String HTTP_BASE_URL = "https://api.cloudnode.example";
    private HttpService service;

    protected HttpMethod() {
        super(HTTP_BASE_URL);
        // Reads the inherited retrofit field after the superclass constructor has received
        // HTTP_BASE_URL; Retrofit generates the HttpService implementation.
        service = retrofit.create(HttpService.class);
    }

    public static HttpMethod getInstance() {
        return HttpMethod.SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, only on the
     * first getInstance call. Class initialisation makes that creation happen once, even across
     * threads.
     */
    private static class SingletonHolder {
        private static final HttpMethod INSTANCE = new HttpMethod();
    }

    /**
     * subscribeOn moves the Retrofit call, which starts only on subscribe, to the IO pool.
     * unsubscribeOn keeps cancellation off the main thread. observeOn posts onNext, onError and
     * onCompleted to the main thread, and network failures arrive as onError.
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Merges two Observables so items from both reach one Subscriber<Object> on the main thread in
     * arrival order; an error from either ends the merged stream. Unlike toSubscribe, it sets no
     * unsubscribeOn.
     */
    private <T> void toMrgeObservable(Observable<T> o1, Observable<T> o2, Subscriber<Object> s){
        Observable.merge(o1,o2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * 请求登录接口
     * @param userLogin
     */
    public void userLogin(Subscriber<BaseRespBean<Tocken>> subscriber, @Body UserLoginReqBean userLogin) {
        Observable o=service.userLogin(userLogin);
        toSubscribe(o, subscriber);
    }

    /**
     * 请求发送短信接口
     * @param sendMessage
     */
    public void sendMessage(Subscriber<BaseRespBean> subscriber, @Body SendMessageReqBean sendMessage) {
        Observable o=service.sendMessage(sendMessage);
        toSubscribe(o, subscriber);
    }

    /**
     * 请求注册接口
     * @param userRegister
     */
    public void userRegister(Subscriber<BaseRespBean> subscriber, @Body UserRegisterReqBean userRegister) {
        Observable o=service.userRegister(userRegister);
        toSubscribe(o, subscriber);
    }

    /**
     * 获取用户信息
     * @param tocken
     */
    public void userInfo(Subscriber<BaseRespBean<UserInfoRespBean>> subscriber, @Body Tocken tocken) {
        Observable o=service.userInfo(tocken);
        toSubscribe(o, subscriber);
    }

    /**外部应用信息
     * @param subscriber
     */
    public void applicationInfo(Subscriber<BaseRespBean<List<ToyBean>>> subscriber) {
        Observable o=service.applicationInfo();
        toSubscribe(o, subscriber);
    }

    /**
     * 应用内容
     * @param subscriber
     */
    public void applicationContent(Subscriber<BaseRespBean<ToysContentRespBean>> subscriber,ToysContentReqBean toyId) {
        Observable o=service.applicationContent(toyId);
        toSubscribe(o, subscriber);
    }

    /**
     * 获取数据列表
     * @param subscriber
     */
    public void getdatas(Subscriber<BaseRespBean<List<DataBean>>> subscriber, Tocken tocken) {
        Observable o=service.getdatas(tocken);
        toSubscribe(o, subscriber);
    }

    /**
     * 获取数据图片
     * @param subscriber
     */
    public void datasimg(Subscriber<BaseRespBean<DataImgRespBean>> subscriber, DataImgReqBean dataImgReqBean) {
        Observable o=service.datasimg(dataImgReqBean);
        toSubscribe(o, subscriber);
    }

    /**
     * 修改用户密码
     * @param subscriber
     * @param updatePwdReqBean
     */
    public void uppwd(Subscriber<BaseRespBean> subscriber, UpdatePwdReqBean updatePwdReqBean) {
        Observable o=service.uppwd(updatePwdReqBean);
        toSubscribe(o, subscriber);
    }

    /**
     * 获取用户应用
     * @param subscriber
     * @param params user_tocken
     */
    public void getUserApplication(Subscriber<BaseRespBean<List<Map<String, Object>>>> subscriber, HashMap<String, String> params) {
        Observable o=service.getUserApplication(params);
        toSubscribe(o, subscriber);
    }

    /**
     * 修改密码
     * @param subscriber
     * @param params user_tocken, custPwd(原密码), newPwd(新密码)
     */
    public void updatePwd(Subscriber<BaseRespBean> subscriber, Map<String, String> params) {
        Observable o=service.updatePwd(params);
        toSubscribe(o, subscriber);
    }

    /**
     * 上传数据文件
     * @param subscriber
     * @param userTocken
     * @param start_time
     * @param stop_time
     * @param file
     */
    public void uploads(Subscriber<BaseRespBean> subscriber,String userTocken,String start_time,String stop_time,File file) {
        // Each text value becomes its own form-data part body. RequestBody.create with a String
        // needs a non-null value, so a null argument throws here, on the caller's thread, before
        // any request.
        RequestBody tocken = RequestBody.create(MediaType.parse("multipart/form-data"), userTocken);
        RequestBody start_times = RequestBody.create(MediaType.parse("multipart/form-data"), start_time);
        RequestBody stop_times = RequestBody.create(MediaType.parse("multipart/form-data"), stop_time);
        // OkHttp reads the file only when it writes the request on the IO thread, so a missing or
        // unreadable file arrives as onError rather than as an exception here.
        RequestBody files = RequestBody.create(MediaType.parse("multipart/form-data"),file);
        // The part is named "file" and keeps the local file name; the service declares it unnamed,
        // so this is the name the server sees.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",file.getName(),files);
        Observable o=service.uploads(tocken,start_times,stop_times,filePart);
        toSubscribe(o, subscriber);
    }

    /**
     * 修改用户信息，头像文件存在时一并上传
     */
    public void uplodeUser(Subscriber<BaseRespBean> subscriber,String userTocken,String user_age,String user_gender,String user_address,String user_name, File file) {
        RequestBody tocken = RequestBody.create(MediaType.parse("multipart/form-data"), userTocken);
        RequestBody user_ages = RequestBody.create(MediaType.parse("multipart/form-data"), user_age);
        RequestBody user_genders = RequestBody.create(MediaType.parse("multipart/form-data"), user_gender);
        RequestBody user_addresss = RequestBody.create(MediaType.parse("multipart/form-data"), user_address);
        RequestBody user_names = RequestBody.create(MediaType.parse("multipart/form-data"), user_name);
        // Both stay null when no avatar exists. Retrofit skips a null @Part, so a file pointing at
        // a deleted image sends only the five text fields and no user_img part.
        RequestBody files=null;
        MultipartBody.Part filePart=null;
        if(file!=null && file.exists()){
            files = RequestBody.create(MediaType.parse("multipart/form-data"),file);
             filePart = MultipartBody.Part.createFormData("user_img",file.getName(),files);
        }

        Observable o=service.uplodeUser(tocken,user_ages,user_genders,user_addresss,user_names,filePart);
        toSubscribe(o, subscriber);
    }

}
