package cn.garlania.android;

import com.alibaba.fastjson.JSON;

import org.junit.rules.ExternalResource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.garlania.server.AppServer;

/** Starts the server replacement for each test, points the app at it, and calls its API as a client would. */
public class ServerRule extends ExternalResource {

    private AppServer server;

    @Override
    protected void before() {
        server = AppServer.start(0);
        System.setProperty("garlania.baseUrl", url(""));
    }

    @Override
    protected void after() {
        server.stop();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    String lastSmsCode(String phone) {
        return server.lastSmsCode(phone);
    }

    /** Registers the phone over the API with password secret1, through the SMS code. */
    String register(String phone) throws Exception {
        post("user/send", "{\"user_tel\":\"" + phone + "\"}");
        post("user/userRegister", "{\"user_tel\":\"" + phone + "\",\"user_pwd\":\"secret1\",\"user_verif\":\"" + lastSmsCode(phone) + "\"}");
        return phone;
    }

    /** Logs in over the API with password secret1 and returns the token. */
    String logIn(String phone) throws Exception {
        return JSON.parseObject(post("user/userLogin", "{\"user_tel\":\"" + phone + "\",\"user_pwd\":\"secret1\"}"))
                .getJSONObject("data").getString("tocken");
    }

    private String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url("index.php/admin/" + path)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
