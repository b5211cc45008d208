/*
 * Posts requests synchronously over Apache HttpClient and returns either a parsed JSON reply or a
 * downloaded file. Each doRequest overload opens its own DefaultHttpClient with a 3000 ms connect
 * timeout. It attaches the shared session cookie from Common.SESSIONID when one is stored, and
 * builds form fields from an envelope whose "e" value selects DES or PLAIN encoding. The JSON
 * overloads decrypt the reply with the same token-derived key used to encrypt the request, so the
 * key chosen before sending is reused after the response arrives. All three block the caller and
 * rethrow failures, so they run off the main thread, as the AsyncTask runners call them.
 */
package com.bratarel.whdoctor.network;

import android.os.Environment;
import android.util.Log;

import com.bratarel.whdoctor.core.Common;
import com.bratarel.whdoctor.utilnet.DES;
import com.bratarel.whdoctor.utilnet.TokenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseRequest {

    private static String TAG = BaseRequest.class.getSimpleName();


    /**
     * Sends the envelope as a URL-encoded form and returns the reply as JSON, or null when the
     * status is not 200. timeout is the socket read timeout in milliseconds; the connect timeout
     * stays 3000 ms whatever is passed.
     */
    public static JSONObject doRequest(JSONObject pJsObj, String url, int timeout) throws Exception {

        String result = null;
        // 采用HttPost形式请求数据
        DefaultHttpClient hc = new DefaultHttpClient();
        HttpResponse hr = null;
        HttpPost hp = null;
        // Set only on the DES branch, and declared outside the try so the response decryption
        // below uses the key derived from the same token.
        String secretKey = "";

        try {

            int timeoutConnection = 3000;
            int timeoutSocket = timeout;

            HttpConnectionParams.setConnectionTimeout(hc.getParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);

            hp = new HttpPost(url);
            // The cookie header is added only when a session id has been stored; otherwise the
            // request goes out without one.
            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }

            // the request body carries the user token, so only the url is logged
            Log.i(TAG, "request[" + url + "]");

            List<NameValuePair> formparams = new ArrayList();

            // DES encrypts the "d" object with a key from TokenUtil while tok, e and pdata travel
            // as plain fields; PLAIN sends only pdata and e. Any other e value leaves the form
            // body empty.
            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok = pJsObj.optString("tok");
                secretKey = TokenUtil.tokenDesSecretKey(tok);
                formparams.add(new BasicNameValuePair("d", DES.encryptDES(pJsObj.optJSONObject("d").toString(), secretKey)));
                formparams.add(new BasicNameValuePair("tok", tok));
                formparams.add(new BasicNameValuePair("e", pJsObj.optString("e")));
                formparams.add(new BasicNameValuePair("pdata", pJsObj.optJSONObject("pdata").toString()));

            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                formparams.add(new BasicNameValuePair("pdata", pJsObj.optJSONObject("pdata").toString()));
                formparams.add(new BasicNameValuePair("e", pJsObj.optString("e")));
            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            hp.setEntity(entity);
            hr = hc.execute(hp);
            hr.getStatusLine().getStatusCode();
            // Any status other than 200 leaves result null, so the caller gets null rather than an
            // exception.
            if (hr.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(hr.getEntity(), "UTF-8");
            }
        } catch (Throwable e) {
            // Rethrown unchanged, so a timeout or I/O failure reaches the caller as an exception.
            throw e;

        }
        Log.i(TAG, "respons[" + url + "]:" + result);


        JSONObject object = null;
        // A DES reply is decrypted before parsing, and a null decryption returns null. An empty
        // 200 body goes to the JSONObject constructor, which throws for empty text.
        if (result == null) {
            object = null;
        } else if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
            String str = DES.decryptDES(result, secretKey);
            Log.i(TAG, "unPack respons[" + url + "]:" + str);
            if (str != null) {
                object = new JSONObject(str);
            }
        } else {
            object = new JSONObject(result);
        }
        return object;
    }

    /**
     * Same exchange as the JSON overload, but sent as a multipart body: the form fields go through
     * BaseEntity and each file becomes its own part.
     */
    public static JSONObject doRequest(JSONObject pJsObj, File[] files, String url, int timeout) throws Exception {

        String result = null;
        // 采用HttPost形式请求数据
        DefaultHttpClient hc = new DefaultHttpClient();
        HttpResponse hr = null;
        HttpPost hp = null;
        String secretKey = "";

        try {

            int timeoutConnection = 3000;
            int timeoutSocket = timeout;

            HttpConnectionParams.setConnectionTimeout(hc.getParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);

            hp = new HttpPost(url);
            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }

            // the request body carries the user token, so only the url is logged
            Log.i(TAG, "request[" + url + "]");

            List<NameValuePair> formparams = new ArrayList();

            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok = pJsObj.optString("tok");
                secretKey = TokenUtil.tokenDesSecretKey(tok);
                formparams.add(new BasicNameValuePair("d", DES.encryptDES(pJsObj.optJSONObject("d").toString(), secretKey)));
                formparams.add(new BasicNameValuePair("tok", tok));
                formparams.add(new BasicNameValuePair("e", pJsObj.optString("e")));
                formparams.add(new BasicNameValuePair("pdata", pJsObj.optJSONObject("pdata").toString()));

            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                formparams.add(new BasicNameValuePair("pdata", pJsObj.optJSONObject("pdata").toString()));
                formparams.add(new BasicNameValuePair("e", pJsObj.optString("e")));

            }

            // Built from the same form fields with UTF-8 text and browser-compatible multipart
            // mode; the file parts are appended afterwards.
            BaseEntity entity = new BaseEntity(formparams, "UTF-8", HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

            // A null array sends the form fields alone. Two files produce parts named imageFile0
            // and imageFile1, in array order.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    entity.addPart("imageFile" + i, new FileBody(files[i]));
                }
            }
            hp.setEntity(entity);
            hr = hc.execute(hp);
            hr.getStatusLine().getStatusCode();
            if (hr.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(hr.getEntity(), "UTF-8");
            }
        } catch (Throwable e) {
            throw e;

        }
        Log.i(TAG, "respons[" + url + "]:" + result);


        JSONObject object = null;
        // Unlike the plain overload, an empty 200 body also returns null here instead of reaching
        // the JSON parser.
        if (result == null) {
            object = null;
        } else if (result.equals("")) {
            object = null;
        } else if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
            // Decryption runs twice, once for this log line and once for parsing; both use the key
            // derived before sending.
            Log.i(TAG, "unPack respons[" + url + "]:" + DES.decryptDES(result, secretKey));
            String str = DES.decryptDES(result, secretKey);
            if (str != null) {
                object = new JSONObject(str);
            }
        } else {
            object = new JSONObject(result);
        }
        return object;
    }

    /**
     * Saves the response body under external storage, in a file named by the current time in
     * milliseconds, and reports percent progress to listener while bytes arrive. The status code
     * is not checked here, and the socket timeout is fixed at 600000 ms.
     */
    public static File doRequest(JSONObject pJsObj, String url, HttpFileRequest.FileLoadRequestListener listener) throws Exception {

        DefaultHttpClient hc = new DefaultHttpClient();
        HttpResponse hr = null;
        HttpPost hp = null;

        try {

            int timeoutConnection = 3000;
            int timeoutSocket = 600000;

            HttpConnectionParams.setConnectionTimeout(hc.getParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);

            hp = new HttpPost(url);
            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }
            List<NameValuePair> formparams = new ArrayList();

            // Here d is read as a string and encrypted, and e is written from the constant. The
            // PLAIN branch sends only d, without pdata or e.
            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok =  pJsObj.optString("tok");
                String secretKey = TokenUtil.tokenDesSecretKey(tok);
                String d = pJsObj.optString("d");

                formparams.add(new BasicNameValuePair("d", DES.encryptDES(d, secretKey)));
                formparams.add(new BasicNameValuePair("tok", tok));
                formparams.add(new BasicNameValuePair("e", RequestUtil.DES));

            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                formparams.add(new BasicNameValuePair("d", pJsObj.optJSONObject("d").toString()));

            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            hp.setEntity(entity);
            hr = hc.execute(hp);
            HttpEntity hent = hr.getEntity();
            // Length reported by the server; every progress percentage below is computed against
            // it.
            long size = hent.getContentLength();
            System.out.println("file length --> " + size);
            InputStream is = hent.getContent();
            File zipFile = new File(Environment.getExternalStorageDirectory(),
                    String.valueOf(System.currentTimeMillis()));
            FileOutputStream fos = new FileOutputStream(zipFile);

            // Copies in chunks of up to 10240 bytes, counting bytes written so far in numread.
            byte[] buf = new byte[10240];
            long numread = 0;
            int len;
            int per;

            while ((len = is.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
                numread += len;
                // Computed in long before the int cast. For a 25000-byte body read in full
                // buffers, numread goes 10240, 20480, 25000, giving 40, 81 and 100. The last is
                // not reported because numread/size has reached 1, so listener sees 40 and 81
                // only.
                per = (int) (numread * 100 / size);
                if ((numread / size) < 1) {
                    System.out.println("download file --> " + per + "%");
                    if (listener != null) {
                        listener.onProgress(per);
                    }
                }
            }
            fos.close();
            is.close();
            return zipFile;
        } catch (Throwable e) {
            throw e;

        }
    }

}
